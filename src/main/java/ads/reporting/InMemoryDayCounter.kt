/*
 * Keeps the day count in a field, starting at -1 until it is set.
 */
package ads.reporting

class InMemoryDayCounter : DayCounter {

    private var dayCount: Int = -1

    override fun setDayCount(d: Int) {
        this.dayCount = d
    }

    override fun getDayCount(): Int {
        return this.dayCount
    }
}
