/*
 * execSql always throws UnsupportedOperationException, and isAvailable is always false.
 */
package app.sqlite

import android.annotation.SuppressLint
import androidx.sqlite.db.SupportSQLiteDatabase

fun execSql(database: SupportSQLiteDatabase?, sql: String, @SuppressLint("ArrayReturn") bindArgs: Array<Any?>?) {
    throw UnsupportedOperationException()
}

val SupportSQLiteDatabase?.isAvailable get() = false
