package app.banner2

import androidx.annotation.VisibleForTesting

/**
 * Data class for blocked zone padding
 * @property paddingSide - side of the padding
 * @property padding - padding value
 */
@VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
internal data class FAdsBannerBlockedZonePadding(val paddingSide: String, val padding: Float)
