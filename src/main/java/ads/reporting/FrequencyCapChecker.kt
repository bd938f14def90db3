/*
 * Decides whether an interstitial is still inside its frequency window. A per-network and
 * per-ad-unit delay can replace the default limit.
 */
package ads.reporting

import config.InterstitialDelay

class FrequencyCapChecker {

    // The last matching rule wins; "any" matches every network or ad unit.
    private fun findLimit(
        adUnitId: String?,
        networkName: String?,
        limitMs: Long,
        delays: List<InterstitialDelay>
    ): Long {
        var result = limitMs

        for (delay in delays) {
            val n = delay.network()
            val u = delay.adUnit()
            if ((n == "any" || n == networkName) && (u == "any" || u == adUnitId)) {
                result = delay.delay()
            }
        }

        return result
    }

    fun shouldShow(
        adUnitId: String?,
        networkName: String?,
        now: Long,
        lastShown: Long,
        limitMs: Long,
        enabled: Boolean,
        delays: List<InterstitialDelay>?
    ): Boolean {
        // A null list and an empty list both end up using limitMs unchanged.
        return if (delays != null && delays.isEmpty()) {
            isWithinWindow(now, lastShown, limitMs, enabled)
        } else {
            val realLimit =
                findLimit(adUnitId, networkName, limitMs, delays ?: emptyList())
            isWithinWindow(now, lastShown, realLimit, enabled)
        }
    }

    /**
     * True means less time than the limit has passed and the check is enabled. For example, now
     * 10000, lastShown 4000 and limit 5000 give 6000 < 5000, which is false.
     */
    private fun isWithinWindow(
        now: Long,
        lastShown: Long,
        limitMs: Long,
        enabled: Boolean
    ): Boolean = (now - lastShown) < limitMs && enabled
}
