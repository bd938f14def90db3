/*
 * Room converters that store a Date as a yyyy-MM-dd string, so only the calendar day survives a
 * round trip.
 */
package com.almedex.fadskit.sdk.analytics.db

import androidx.room.TypeConverter
import com.almedex.fadskit.sdk.common.convertDateToString
import com.almedex.fadskit.sdk.common.parseDate
import java.util.Date

object DateConverters {

    @JvmStatic
    @TypeConverter
    fun transformDateToString(date: Date) : String{
        return convertDateToString("yyyy-MM-dd", date)
    }

    @JvmStatic
    @TypeConverter
    fun convertStringToDate(date: String?) : Date{
        // A null column value becomes the current date and time.
        return date?.let { parseDate("yyyy-MM-dd", it) } ?: Date()
    }
}
