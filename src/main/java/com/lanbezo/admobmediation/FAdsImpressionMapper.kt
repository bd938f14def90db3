/*
 * Flattens one impression record into a string map under fixed keys.
 */
package com.lanbezo.admobmediation

import app.nativead.mediation.AdapterNames

object FAdsImpressionMapper {

    fun toMap(impressionData: ImpressionData): HashMap<String, String> {
        // A HashMap, so iterating the keys doesn't follow insertion order.
        val list = HashMap<String, String>()

        try {
            list["ad_platform"] = "AdMob"
            list["ad_source"] = AdapterNames.getAdapterName(impressionData.networkName)
            // A null ad unit id, revenue, currency or precision becomes an empty string rather
            // than a missing key.
            list["ad_unit_name"] =   impressionData.adUnitId ?: ""
            list["ad_format"] = impressionData.format.label
            list["value"] = impressionData.revenue ?: ""
            list["currency"] = impressionData.currency ?: ""
            list["precision"] = impressionData.precision ?: ""

        } catch (e: Throwable) {
            // Anything thrown is logged, and the map is still returned with the keys written
            // before the failure, so callers may get fewer than seven entries.
            FAdsUtils.log("imp list: Error, impression data: ${e.localizedMessage}")
        }

        return list
    }
}
