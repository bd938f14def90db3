/*
 * Builds GMTDate values from a Calendar fixed to the GMT zone; a null timestamp keeps the
 * calendar's current time.
 */
package gmtdate

import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

private val GMT_ZONE: TimeZone = TimeZone.getTimeZone("GMT")

fun fromTimeMillis(timestamp: Long? = null): GMTDate {
    val calendar = Calendar.getInstance(GMT_ZONE, Locale.ROOT)
    return calendar.fromCalendar(timestamp)
}

fun Calendar.fromCalendar(timestamp: Long?): GMTDate {
    timestamp?.let { timeInMillis = it }

    // In GMT both offsets are 0, so when called from fromTimeMillis, localTimestamp equals
    // timeInMillis.
    val offset = get(Calendar.ZONE_OFFSET).toLong() + get(Calendar.DST_OFFSET).toLong()

    // Calendar numbers Sunday 1 to Saturday 7; (w + 5) % 7 shifts this so Monday is 0 and Sunday
    // is 6.
    val weekInt = get(Calendar.DAY_OF_WEEK)

    val localTimestamp = this.timeInMillis + offset

    return GMTDate(
        seconds = get(Calendar.SECOND),
        minutes = get(Calendar.MINUTE),
        hours = get(Calendar.HOUR_OF_DAY),
        dayOfWeek = DayOfWeek.fromIndex((weekInt + 7 - 2) % 7),
        dayOfMonth = get(Calendar.DAY_OF_MONTH),
        dayOfYear = get(Calendar.DAY_OF_YEAR),
        month = Month.fromIndex(get(Calendar.MONTH)),
        year = get(Calendar.YEAR),
        timestamp = localTimestamp
    )
}
