/*
 * Room database holding AnalyticsEntity rows at schema version 3, with Date fields stored through
 * DateConverters.
 */
package com.almedex.fadskit.sdk.analytics.db

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

@Database(entities = [AnalyticsEntity::class], version = 3, exportSchema = true)
@TypeConverters(DateConverters::class)
internal abstract  class AppDatabase : RoomDatabase() {

    abstract fun getAnalyticsDao(): AnalyticsDao

}
