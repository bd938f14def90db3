package segmentation

import ads.segmentation.AdUnitFloorParams
import com.lanbezo.applovinmax.AdType
import com.lanbezo.applovinmax.FAdsParams
import logging.AppLogger

internal class AdUnitSegmenter(private val fAdsParams: FAdsParams) : AdUnitResolver {

    /**
     * Resolves the ad unit for the given type and value.
     * This method takes a value and an [AdType] type,
     * and returns the corresponding ad unit as a [String].
     *
     * If there are no segments, or the adjusted value lies in no segment, it returns the default ad unit.
     *
     * If the value is within the range of any segment, it returns the ad unit associated with that segment.
     *
     * @param value The value to be resolved into an ad unit.
     * @param type The type of ad unit [AdType] for which the resolution is needed.
     */
    override fun selectAdUnit(value: Double, type: AdType): String {
        // Sorting by floorFrom matters: isOutOfRange reads the first and last entries as the
        // lowest and highest bounds, and indexOfFirst takes the earliest matching segment.
        val segments = getSegments(type).sortedWith(ValueComparator())
        // The default is kept when there are no segments, the value falls outside every segment,
        // or the lookup throws.
        var selectedAdUnit = getDefaultAdUnit(type)

        // Any exception here is logged and swallowed, so callers always get an ad unit back.
        try {
            if (segments.isNotEmpty()) {
                // Segments are matched against the adjusted value, not the raw one.
                val adjustedValue = adjustValue(value)
                val segmentIndex = findSegmentIndex(adjustedValue, segments)
                // Use the matching segment's ad unit, otherwise keep the default one.
                if (hasValidIndex(segmentIndex, segments.size)) {
                    selectedAdUnit = segments[segmentIndex].adUnit
                    AppLogger.log("[Segmentation WF by adUnit] usecase return adUnit: %s ", "$selectedAdUnit [${type.name.lowercase()}]")
                } else {
                    AppLogger.log("[Segmentation WF by adUnit] usecase return %s ", "default adUnit [${type.name.lowercase()}]")
                }
            }
        } catch (e: Exception) {
            AppLogger.log("[Segmentation WF by adUnit] Error: %s ", e)
        }
        return selectedAdUnit
    }

    /**
     * Retrieves the value associated with a given [adUnit] and [type].
     * This method takes an [adUnit] (which may be null) and an [AdType] type,
     * and returns the corresponding value associated with that ad unit.
     * If no value is found, it returns -1.0.
     *
     * @param adUnit The ad unit for which the value is needed.
     * @param type The type of ad unit [AdType] for which the value is needed.
     */
    override fun getValueForAdUnit(adUnit: String?, type: AdType): Double {
        val ranges = getSegments(type).sortedWith(ValueComparatorAlt())
        val defaultAdUnit = getDefaultAdUnit(type)

        // Checked before the segment search, so the default ad unit yields 0.0 even if a segment
        // also lists it.
        if (defaultAdUnit == adUnit) {
            return 0.0
        }
        val adUnitProp = ranges.find { it.adUnit == adUnit }
        // The first segment in floorFrom order wins for duplicate ad units, and an unknown ad unit
        // gives -1.0.
        return adUnitProp?.floorFrom ?: -1.0
    }

    /** The revenue of one impression as a CPM, the unit of the config's floors. */
    private fun adjustValue(value: Double): Double {
        return value * 1000
    }

    private fun isInRange(value: Double, range: AdUnitFloorParams): Boolean {
        // Ranges are half-open: with floorFrom 1.0 and floorTo 2.0, 1.0 matches and 2.0 does not.
        return range.floorFrom <= value && range.floorTo > value
    }

    private fun hasValidIndex(segmentIndex: Int, segmentsSize: Int): Boolean {
        // indexOfFirst gives -1 when no segment matches.
        return segmentIndex != -1 && segmentsSize > segmentIndex
    }

    private class ValueComparator : Comparator<AdUnitFloorParams> {
        override fun compare(a: AdUnitFloorParams, b: AdUnitFloorParams): Int {
            return compareValues(a.floorFrom, b.floorFrom)
        }
    }

    private fun getBannerAdUnit(): String {
        return fAdsParams.adUnitBanner
    }

    private fun getDefaultAdUnit(type: AdType): String {
        return when (type) {
            AdType.BANNER -> getBannerAdUnit()
            AdType.INTERSTITIAL -> fAdsParams.adUnitInterstitial
            AdType.REWARDED_VIDEO -> fAdsParams.adUnitRewarded
            else -> ""
        }
    }

    /**
     * orEmpty turns a null list into an empty one, so a missing list behaves like no segments.
     */
    private fun getSegments(type: AdType): List<AdUnitFloorParams> {
        return when (type) {
            AdType.BANNER -> fAdsParams.waterfallSegmentation.banner
            AdType.INTERSTITIAL -> fAdsParams.waterfallSegmentation.interstitial
            AdType.REWARDED_VIDEO -> fAdsParams.waterfallSegmentation.rewarded
            else -> emptyList()
        }.orEmpty()
    }

    private fun findSegmentIndex(adjustedValue: Double, segments: List<AdUnitFloorParams>): Int {
        return when {
            // A value in a gap between segments, or equal to the last floorTo, passes this check
            // but still gives -1.
            isOutOfRange(adjustedValue, segments) -> -1
            else -> segments.indexOfFirst { segment -> isInRange(adjustedValue, segment) }
        }
    }

    private fun isOutOfRange(adjustedValue: Double, segments: List<AdUnitFloorParams>): Boolean {
        return adjustedValue < segments.first().floorFrom || adjustedValue > segments.last().floorTo
    }

    /**
     * Comparator for sorting [AdUnitFloorParams] objects based on their [AdUnitFloorParams.floorFrom] value in ascending order.
     */
    private class ValueComparatorAlt : Comparator<AdUnitFloorParams> {
        override fun compare(a: AdUnitFloorParams, b: AdUnitFloorParams): Int {
            return compareValues(a.floorFrom, b.floorFrom)
        }
    }
}
