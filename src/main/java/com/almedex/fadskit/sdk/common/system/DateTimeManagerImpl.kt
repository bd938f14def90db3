/*
 * Implements DateTimeManager with java.util Calendar, Date, SimpleDateFormat and TimeUnit, and
 * takes elapsed time from the injected system clock. Most methods are synchronized on the
 * instance. Most also catch exceptions, log them and return a fallback such as the current time,
 * false or 0 instead of throwing. Each call builds its own Calendar through currentDate() and its
 * own SimpleDateFormat, so no calendar or formatter is shared between calls.
 */
package com.almedex.fadskit.sdk.common.system

import com.almedex.fadskit.sdk.common.DateTimeUtils
import com.almedex.fadskit.sdk.logs.LogManager
import com.almedex.fadskit.sdk.logs.LogMessages
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Уровень работы с датами.
 */
internal class DateTimeManagerImpl(private val locale: Locale, private val systemClock: ISystemClock) : DateTimeManager {

    @Synchronized
    override fun currentDate(): Calendar {
        // A new instance is returned on each call, so callers may change it freely.
        val calendar = Calendar.getInstance()
        return calendar
    }

    @Synchronized
    override fun currentDate(time: Long): Calendar {
        return try {
            val currentDate = currentDate().apply {
                timeInMillis = time
            }
            currentDate
        }catch (e: Exception) {
            LogManager.log(LogMessages.PARSING_DATE_ERROR.text, e.localizedMessage.orEmpty())
            currentDate()
        }
    }

    override fun formatDate(pattern: String, date: Date): Date {
        return try {
            LogManager.log(LogMessages.PARSING_DATE_OK.text,pattern,date)
            // Formatting and then parsing back with the same pattern drops every field the pattern
            // lacks: with a year-month-day pattern, 14:30 on some day becomes 00:00 of that day in
            // the default time zone.
            val dateStr = SimpleDateFormat(pattern, locale).format(date)
            parseDate(pattern, dateStr)
        } catch (e: Exception) {
            LogManager.log(LogMessages.PARSING_DATE_ERROR.text,e.localizedMessage.orEmpty())
            return Date()
        }
    }

    @Synchronized
    override fun getTimeInMillis(): Long { return systemClock.getElapsedRealTime() }

    @Synchronized
    override fun getTimeWithDeltaDifference(date1: Date, date2: Date): Pair<Date, Long> {
        return try {
            // Example: date1 at 5000 ms and date2 at 3000 ms give a delta of 2000. date1 is then
            // moved in place to 3000, so the caller's Date now equals date2, and the pair carries
            // 2000.
            val delta = date1.time - date2.time
            date1.time -= delta
            LogManager.log(LogMessages.PARSING_TIME_WITH_DELTA_DATE1_MINUS_DATE2.text,delta)
            LogManager.log(LogMessages.PARSING_TIME_AFTER_PARSING.text,date1.toString(),date2.toString())
            Pair(date1, delta)
        } catch (e: Exception) {
            LogManager.log(LogMessages.PARSING_DATE_ERROR.text,e.localizedMessage.orEmpty())
            Pair(date1, 0L)
        }
    }

    @Synchronized
    override fun isDateTheSameCurrentYYmmDD(date: Date, date1: Date): Boolean {
        return try {
            // Both calendars use the default time zone, so hours are ignored and only the local
            // calendar day is compared; two moments on either side of local midnight give false.
            val calendarModel = currentDate().apply { time = date }
            val calendarToStore = currentDate().apply { time = date1 }
            (calendarModel.get(Calendar.DAY_OF_MONTH) == calendarToStore.get(Calendar.DAY_OF_MONTH) &&
                    calendarModel.get(Calendar.YEAR) == calendarToStore.get(Calendar.YEAR) &&
                    calendarModel.get(Calendar.MONTH) == calendarToStore.get(Calendar.MONTH))
        } catch (e: Exception) {
            LogManager.log(LogMessages.PARSING_DATE_ERROR.text,e.localizedMessage.orEmpty())
            false
        }
    }

    @Synchronized
    override fun isFirstDateAfterSecond(calendar1: Calendar, calendar2: Calendar): Boolean {
        return try {
            // Calendar.after is strict, so equal instants give false; before in the next method is
            // strict in the same way.
            calendar1.after(calendar2)
        } catch (e: Exception) {
            LogManager.log(LogMessages.PARSING_CALENDAR_DATE_ERROR.text,e.localizedMessage)
            false
        }
    }

    @Synchronized
    override fun isFirstDateBeforeSecond(calendar1: Calendar, calendar2: Calendar): Boolean {
        return try {
            calendar1.before(calendar2)
        } catch (e: Exception) {
            LogManager.log(LogMessages.PARSING_CALENDAR_DATE_ERROR.text,e.localizedMessage)
            false
        }
    }

    @Synchronized
    override fun millisecondsToSeconds(milliseconds: Long, scaleMode: Int): Double {
        // scaleMode defaults to 2 through the interface, and the conversion itself is done by
        // DateTimeUtils.
        return DateTimeUtils.millisecondsToSeconds(milliseconds, scaleMode)
    }

    @Synchronized
    override fun minutesToMillisec(minutes: Long): Long {
        return try {
            // Example: 3 minutes gives 180000. TimeUnit saturates at Long.MAX_VALUE or
            // Long.MIN_VALUE on overflow rather than throwing.
            TimeUnit.MINUTES.toMillis(minutes)
        } catch (e: Exception) {
            LogManager.log(LogMessages.PARSING_DATE_ERROR.text,e.localizedMessage.orEmpty())
            0L
        }
    }

    @Synchronized
    override fun parseDate(pattern: String, date: String): Date {
        return try {
            // An unparseable string makes parse throw, and the catch then returns the current
            // moment.
            SimpleDateFormat(pattern, locale).parse(date) ?: Date()
        } catch (e: Exception) {
            LogManager.log(LogMessages.PARSING_CONFIG_DATE_ERROR.text,e.localizedMessage)
            Date()
        }
    }

    @Synchronized
    override fun parseDate(millisec: Long): Calendar {
        val date = currentDate()
        return try {
            date.timeInMillis = millisec
            date
        } catch (e: Exception) {
            LogManager.log(LogMessages.PARSING_DATE_ERROR.text,e.localizedMessage)
            date
        }
    }

    @Synchronized
    override fun secondsPlusDate(seconds: Long): Calendar {
        return try {
            // Example: 90 seconds gives a calendar 1 minute 30 seconds after now; a negative value
            // moves back in time.
            currentDate().apply { add(Calendar.SECOND, seconds.toInt()) }
        } catch (e: Exception) {
            LogManager.log(LogMessages.PARSING_DATE_ERROR.text,e.localizedMessage)
            currentDate()
        }
    }

    @Synchronized
    override fun secondsToMillisec(seconds: Long): Long {
        return try {
            TimeUnit.SECONDS.toMillis(seconds)
        } catch (e: Exception) {
            LogManager.log(LogMessages.PARSING_DATE_ERROR.text,e.localizedMessage.orEmpty())
            0L
        }
    }

    @Synchronized
    override fun isFirstDateBeforeSecond(date1: Date, date2: Date): Boolean {
        return try {
            val calendarModel = currentDate()
            val calendarToStore = currentDate()
            // Both dates are wrapped in calendars and compared strictly, so equal dates give
            // false.
            calendarModel.time = date1
            calendarToStore.time = date2
            calendarModel.before(calendarToStore)
        } catch (e: Exception) {
            LogManager.log( LogMessages.PARSING_CALENDAR_DATE_ERROR.text,e.localizedMessage)
            false
        }
    }

    @Synchronized
    override fun getTimeWithDeltaDifference(date1: Date, delta: Long): Date {
        return try {
            // Moves the caller's Date in place: 10000 ms with a delta of 2000 becomes 8000, the
            // same shift the two-date overload applies to its first date.
            date1.time -= delta
            date1
        } catch (e: Exception) {
            LogManager.log(LogMessages.PARSING_DATE_ERROR.text,e.localizedMessage.orEmpty())
            date1
        }
    }
}
