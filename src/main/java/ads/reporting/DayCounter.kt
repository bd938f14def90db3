/*
 * Stores and returns the day count used to gate impression reporting.
 */
package ads.reporting

interface DayCounter {

    fun setDayCount(d: Int)

    fun getDayCount(): Int
}
