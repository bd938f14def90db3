package bannerview

/**
 * A banner view that the banner engine keeps, with the ad unit that it shows.
 */
data class BannerViewItem(val adUnitId: String)
