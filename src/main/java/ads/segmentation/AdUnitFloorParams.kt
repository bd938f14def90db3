/*
 * Holds an ad unit string together with a floor range from floorFrom to floorTo, with equality,
 * hashing and text built by hand.
 */
package ads.segmentation

class AdUnitFloorParams(
    val floorFrom: Double,
    val floorTo: Double,
    val adUnit: String
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdUnitFloorParams) return false

        // Double compareTo uses a total order, so NaN equals NaN and 0.0 differs from -0.0, which
        // keeps equals consistent with the Double hashes.
        if (floorFrom.compareTo(other.floorFrom) != 0) return false
        if (floorTo.compareTo(other.floorTo) != 0) return false
        if (adUnit != other.adUnit) return false

        return true
    }

    override fun hashCode(): Int {
        var result = floorFrom.hashCode()
        result = 31 * result + floorTo.hashCode()
        result = 31 * result + adUnit.hashCode()
        return result
    }

    override fun toString(): String {
        return "SegmentationByAdUnitParams(floorFrom=$floorFrom, floorTo=$floorTo, adUnit=$adUnit)"
    }


}
