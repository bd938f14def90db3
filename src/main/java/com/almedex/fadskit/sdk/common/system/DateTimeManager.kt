/*
 * Declares the date and time operations the SDK relies on: reading the current calendar,
 * converting units, comparing dates, and parsing or formatting with a pattern.
 */
package com.almedex.fadskit.sdk.common.system

import java.util.Calendar
import java.util.Date

/**
 * Интерфейс для [DateTimeManagerImpl]
 */
interface DateTimeManager {

    /** Возвращает текущее "время" устройства */
    fun currentDate(): Calendar

    fun formatDate(pattern: String, date: Date): Date

    fun getTimeInMillis(): Long

    /**
     * Returns date1 moved onto date2's time, together with the offset date1 - date2, which the
     * single-date overload below can apply to another date.
     */
    fun getTimeWithDeltaDifference(date1: Date, date2: Date): Pair<Date, Long>

    fun isDateTheSameCurrentYYmmDD(date: Date, date1: Date): Boolean

    fun isFirstDateAfterSecond(calendar1: Calendar, calendar2: Calendar): Boolean

    fun isFirstDateBeforeSecond(calendar1: Calendar, calendar2: Calendar): Boolean

    fun isFirstDateBeforeSecond(date1: Date, date2: Date): Boolean

    fun millisecondsToSeconds(milliseconds: Long, scaleMode: Int = 2): Double

    fun minutesToMillisec(minutes: Long): Long

    fun parseDate(pattern: String, date: String): Date

    fun parseDate(millisec: Long): Calendar

    fun secondsPlusDate(seconds: Long): Calendar

    fun secondsToMillisec(seconds: Long): Long

    fun currentDate(time: Long): Calendar

    fun getTimeWithDeltaDifference(date1: Date, delta: Long): Date
}
