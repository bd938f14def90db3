package app.banner2

/**
 * A zone around the banner whose touches are blocked, for the networks named: one padding per side.
 */
data class BannerTouchRect(
    val identity: String,
    val networks: List<String>,
    val paddingHorz1: BannerBlockedZonePadding,
    val paddingHorz2: BannerBlockedZonePadding,
    val paddingVert1: BannerBlockedZonePadding,
    val paddingVert2: BannerBlockedZonePadding,
)

/**
 * One side of a blocked zone: which side, and its size in pixels.
 */
data class BannerBlockedZonePadding(val padding: String, val value: Int)
