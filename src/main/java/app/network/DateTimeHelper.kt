/*
 * Declares a contract for formatting timestamps and calendars, reading the current time, building
 * and updating Calendar values, and measuring the span between two millisecond timestamps.
 */
package app.network

import java.util.Calendar

interface DateTimeHelper {
    fun formatDate(timeMillis: Long): String?
    fun formatDateWithPattern(timeMillis: Long, pattern: String): String
    fun currentTimeMillis(): Long
    fun calendarInRange(startMillis: Long, endMillis: Long): Calendar?
    fun formatCalendar(calendar: Calendar, pattern: String): String
    fun durationBetween(startMillis: Long, endMillis: Long): Long
    fun setTime(time: Long, calendar: Calendar)
    fun getCalendar(): Calendar
}
