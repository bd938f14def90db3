package analytics

/**
 * Counts the tracked events of one ad format: its request, impression, fail-to-play and
 * fail-to-show events.
 */
class AdEventTracker(
    val requestEvent: String,
    val impressionEvent: String,
    val failToPlayEvent: String,
    val failToShowEvent: String,
) {
    private val counts = HashMap<String, Int>()

    @Synchronized
    fun track(type: String) {
        counts[type] = (counts[type] ?: 0) + 1
    }

    @Synchronized
    fun count(type: String): Int = counts[type] ?: 0
}
