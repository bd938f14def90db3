/*
 * Passes one impression's revenue to every FadsUserReporting given to the constructor, in argument
 * order, each using its own keys and config.
 */
package com.almedex.applovinmax

import java.util.HashMap

class FadsUserReportingCommon(
    private vararg val fadsUserReporting: FadsUserReporting,
) : FadsUserReportingCommonAPI {

    override fun storeRevenue(formattedRevenue: String?, impressionData: HashMap<String, String>) {
        fadsUserReporting.forEach {
            it.storeRevenue(formattedRevenue, impressionData)
        }
    }
}
