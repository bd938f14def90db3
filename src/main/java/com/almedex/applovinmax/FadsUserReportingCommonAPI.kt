/*
 * Declares the single entry point that receives each impression's formatted revenue and impression
 * data.
 */
package com.almedex.applovinmax

import java.util.HashMap

interface FadsUserReportingCommonAPI {

    fun storeRevenue(
        formattedRevenue: String?,
        impressionData: HashMap<String, String>
    )
}
