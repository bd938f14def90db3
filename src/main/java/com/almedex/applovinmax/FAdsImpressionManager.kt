/*
 * Turns MAX impression fields into a flat string map keyed ad_platform, ad_source, ad_unit_name,
 * ad_format, value, currency and precision. The private constructor leaves only the companion
 * function callable.
 */
package com.almedex.applovinmax

class FAdsImpressionManager private constructor() {
    companion object {

        fun fetchMapFromImpressionData(
            networkName: String?,
            adUnitId: String?,
            displayName: String?,
            revenue: String?,
            revenuePrecision: String?
        ): HashMap<String, String> {
            // Each null input becomes an empty string, and platform and currency are fixed. If a
            // put throws, the error is logged and the map is returned with the entries set so far.
            // Example: a null networkName with revenue "0.01" gives ad_source "" and value "0.01".
            return HashMap<String, String>().also {
                try {
                    it["ad_platform"] = "ApplovinMax"
                    it["ad_source"] = networkName ?: ""
                    it["ad_unit_name"] = adUnitId ?: ""
                    it["ad_format"] = displayName ?: ""
                    it["value"] = revenue ?: ""
                    it["currency"] = "USD"
                    it["precision"] = revenuePrecision ?: ""
                } catch (err: Throwable) {
                    FAdsUtils.writeLogs("imp list: Error, impression data: ${err.localizedMessage}")
                }
            }
        }

    }
}
