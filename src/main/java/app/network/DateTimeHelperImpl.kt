package app.network

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.math.abs

/**
 * Dates for the day-counting rules (banner CTR protection): calendars are whole days, so two
 * calendars of one day are equal and "after" means a later day.
 */
class DateTimeHelperImpl : DateTimeHelper {
    override fun formatDate(timeMillis: Long): String? = formatDateWithPattern(timeMillis, "dd_MM_yyyy HH:mm:ss")

    override fun formatDateWithPattern(timeMillis: Long, pattern: String): String =
        SimpleDateFormat(pattern, Locale.US).format(Date(timeMillis))

    override fun currentTimeMillis(): Long = System.currentTimeMillis()

    /** The day startMillis falls on, moved on by the given number of days. */
    override fun calendarInRange(startMillis: Long, endMillis: Long): Calendar? =
        getCalendar().also {
            setTime(startMillis, it)
            it.add(Calendar.DAY_OF_YEAR, endMillis.toInt())
        }

    override fun formatCalendar(calendar: Calendar, pattern: String): String =
        formatDateWithPattern(calendar.timeInMillis, pattern)

    /** Whole days between the two times. */
    override fun durationBetween(startMillis: Long, endMillis: Long): Long =
        TimeUnit.MILLISECONDS.toDays(abs(startMillis - endMillis))

    override fun setTime(time: Long, calendar: Calendar) {
        calendar.timeInMillis = time
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
    }

    /** Today. */
    override fun getCalendar(): Calendar = Calendar.getInstance().also { setTime(currentTimeMillis(), it) }
}
