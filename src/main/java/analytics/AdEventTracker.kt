package analytics

/**
 * Follows the tracked events of one ad format (its request, impression, fail-to-play and
 * fail-to-show events) for the auto-show after a failed show: enabled from a failed show or play
 * until the next impression.
 */
class AdEventTracker(
    val requestEvent: String,
    val impressionEvent: String,
    val failToPlayEvent: String,
    val failToShowEvent: String,
) {
    private var repeatPending = false

    @Synchronized
    fun track(type: String) {
        when (type) {
            failToPlayEvent, failToShowEvent -> repeatPending = true
            impressionEvent -> repeatPending = false
        }
    }

    @Synchronized
    fun isEnabled(): Boolean = repeatPending
}
