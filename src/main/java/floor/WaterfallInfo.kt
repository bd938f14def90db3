package floor

/**
 * The interstitial floor optimization: three ad units from the highest floor to the lowest, and
 * how many times a waterfall is retried.
 */
data class WaterfallInfo(
    val adUnitHigh: String,
    val adUnitMedium: String,
    val adUnitLow: String,
    val retry: Int,
)
