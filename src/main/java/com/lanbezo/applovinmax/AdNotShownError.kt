/*
 * A MaxError reporting that an ad did not appear after show was invoked, with fixed code 1090 and
 * constant values for the network, waterfall and latency fields.
 */
package com.lanbezo.applovinmax

import com.applovin.mediation.MaxAdWaterfallInfo
import com.applovin.mediation.MaxError

class AdNotShownError(private val error: String) : MaxError {
    override fun getCode() = 1090
    override fun getMediatedNetworkErrorCode() = -1
    override fun getMessage() = "$error, AD didn't appear after invoke show"
    override fun getMediatedNetworkErrorMessage() = "fadsCustomStub"
    override fun getAdLoadFailureInfo() = "fadsCustomStub"
    override fun getWaterfall(): MaxAdWaterfallInfo? = null
    override fun getRequestLatencyMillis(): Long = 0
}
