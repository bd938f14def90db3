package segmentation

import com.lanbezo.applovinmax.AdType

/**
 * [AdUnitResolver] is an interface responsible for resolving ad units based on the given value
 * and the ad unit type.
 */
interface AdUnitResolver {

    /**
     * Resolves the ad unit based on the given [value] and [type].
     * This method takes a [value] and an [AdType] type,
     * and returns the corresponding ad unit as a [String].
     *
     * @param value The value to be resolved into an ad unit.
     * @param type The type of ad unit [AdType] for which the resolution is needed.
     */
    fun selectAdUnit(value: Double, type: AdType): String

    /**
     * Retrieves the value associated with a given [adUnit] and [type].
     * This method takes an [adUnit] (which may be null) and an [AdType] type,
     * and returns the corresponding value associated with that ad unit.
     * If no value is found, it returns -1.0.
     *
     * @param adUnit The ad unit for which the value is needed.
     * @param type The type of ad unit [AdType] for which the value is needed.
     */
    fun getValueForAdUnit(adUnit: String?, type: AdType): Double
}
