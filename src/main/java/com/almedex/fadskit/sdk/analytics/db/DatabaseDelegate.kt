/*
 * Builds the Room AppDatabase file named by DB_NAME, with migrations that upgrade existing
 * installs from schema 1 through 3.
 */
package com.almedex.fadskit.sdk.analytics.db

import android.app.Application
import androidx.room.Room
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

internal class DatabaseDelegate(private val application: Application) {

    /**
     * Each call builds a new AppDatabase. The lock serializes building, but nothing is cached, so
     * callers decide how many instances exist.
     */
    @Synchronized
    fun provideAppDatabase(): AppDatabase {
        return Room
            .databaseBuilder(application, AppDatabase::class.java,
                DB_NAME)
            .addMigrations(MIGRATION_1_2)
            .addMigrations(MIGRATION_2_3)
            .build()
    }

    private companion object {
        const val DB_NAME = "almedex_fadskit_dp"
    }

    /**
     * Existing rows get sendStatus 0 remapped to 2 and 1 remapped to 3. The new appver column is
     * empty for every existing row after the ALTER, so the last statement sets all of them to
     * 1.0.0.
     */
    val MIGRATION_1_2 = object : Migration(1, 2) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.execSQL("UPDATE analytics_item SET sendStatus = 2 WHERE sendStatus = 0");
            database.execSQL("UPDATE analytics_item SET sendStatus = 3 WHERE sendStatus = 1");
            database.execSQL("ALTER TABLE analytics_item ADD COLUMN appver TEXT DEFAULT '' NOT NULL ")
            database.execSQL("UPDATE analytics_item SET appver = '1.0.0' WHERE appver = ''");
        }
    }
    val MIGRATION_2_3 = object : Migration(2, 3) {
        override fun migrate(database: SupportSQLiteDatabase) {
            // Existing rows receive revenue '0.0' through the column default.
            database.execSQL("ALTER TABLE analytics_item ADD COLUMN revenue TEXT DEFAULT '0.0' NOT NULL ");
        }
    }

}
