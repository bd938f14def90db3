/*
 * Builds the string map that describes one impression. The platform is always ApplovinMax and the
 * currency always USD. Source, unit name, format, value and precision come from the caller, and a
 * null becomes an empty string. On error the message is logged and the entries added so far are
 * returned.
 */
package com.lanbezo.applovinmax

import logging.AppLogger

internal class FAdsImpressionData {
    companion object {
        fun buildImpressionParams(
            adSource: String?,
            adUnitName: String?,
            adFormat: String?,
            value: String?,
            precision: String?,
        ): HashMap<String, String> {
            val parameters = HashMap<String, String>()
            try {
                parameters.put("ad_platform", "ApplovinMax")
                parameters.put("ad_source", adSource ?: "")
                parameters.put("ad_unit_name", adUnitName ?: "")
                parameters.put("ad_format", adFormat ?: "")
                parameters.put("value", value ?: "")
                parameters.put("currency", "USD")
                parameters.put("precision", precision ?: "")

            } catch (e: Throwable) {
                AppLogger.log("imp list: Error, impression data: %s ", e.localizedMessage)
            }
            return parameters
        }
    }
}
