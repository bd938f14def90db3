/*
 * Holds per-format lists of ad unit floor ranges for banner, interstitial and rewarded, any of
 * which may be null. Each list is a CopyOnWriteArrayList, so iteration sees a snapshot while other
 * threads add or remove entries.
 */
package ads.segmentation

import java.util.concurrent.CopyOnWriteArrayList

class WaterfallSegmentation(
    var banner: CopyOnWriteArrayList<AdUnitFloorParams>? = null,
    var interstitial: CopyOnWriteArrayList<AdUnitFloorParams>? = null,
    var rewarded: CopyOnWriteArrayList<AdUnitFloorParams>? = null,
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WaterfallSegmentation) return false

        // List equality compares elements in order through AdUnitFloorParams.equals, and a null
        // list equals only another null.
        if (banner != other.banner) return false
        if (interstitial != other.interstitial) return false
        if (rewarded != other.rewarded) return false

        return true
    }

    override fun hashCode(): Int {
        // A null list contributes 0. The hash follows the current lists and their contents, so an
        // instance kept in a hashed collection must not be changed.
        var result = banner?.hashCode() ?: 0
        result = 31 * result + (interstitial?.hashCode() ?: 0)
        result = 31 * result + (rewarded?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "FadsWaterfallSegmentationByAdUnit(banner=$banner, interstitial=$interstitial, rewarded=$rewarded)"
    }
}
