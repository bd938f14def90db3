/*
 * Single entry point for reporting one ad impression's revenue and data.
 */
package com.lanbezo.admobmediation.reporting

import java.util.HashMap

interface FAdsReporting {
    fun reportImpression(revenue: String?, impressionData: HashMap<String, String>)
}
