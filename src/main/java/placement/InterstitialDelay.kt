package placement

/**
 * The least time between an interstitial at one placement and the next at another.
 */
data class InterstitialDelay(val from: String, val to: String, val delayMs: Long)
