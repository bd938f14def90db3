/*
 * Builds a flat string map describing one ad impression, with fixed entries for the platform
 * (ApplovinMax) and currency (USD). It adds the caller's source, unit, format, value and
 * precision, turning each null into an empty string.
 */
package com.almedex.applovinmax

import java.util.HashMap
import logging.AppLogger

internal class FAdsImpressionData {
    companion object {
        fun buildImpressionMap(
            adSource: String?, adUnitId: String?, adFormat: String?,
            value: String?, precision: String?
        ): HashMap<String, String> {
            val impressionData = hashMapOf<String, String>()
            try {
                impressionData["ad_platform"] = "ApplovinMax"
                impressionData["ad_source"] = adSource ?: ""
                impressionData["ad_unit_name"] =
                    adUnitId ?: ""
                impressionData["ad_format"] = adFormat ?: ""
                impressionData["value"] = value ?: ""
                impressionData["currency"] = "USD"
                impressionData["precision"] = precision ?: ""
            } catch (t: Throwable) {
                AppLogger.log("imp list: Error, impression data: %s ", t.localizedMessage)
            }
            return impressionData
        }
    }
}
