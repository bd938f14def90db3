/*
 * Immutable snapshot of a calendar instant; ordering uses only timestamp, while data-class
 * equality still compares every field.
 */
package gmtdate

data class GMTDate(
    val seconds: Int,
    val minutes: Int,
    val hours: Int,
    val dayOfWeek: DayOfWeek,
    val dayOfMonth: Int,
    val dayOfYear: Int,
    val month: Month,
    val year: Int,
    val timestamp: Long
) : Comparable<GMTDate> {

    override fun compareTo(other: GMTDate): Int = timestamp.compareTo(other.timestamp)

    companion object {
        private val EPOCH = fromTimeMillis(0L)
    }
}
