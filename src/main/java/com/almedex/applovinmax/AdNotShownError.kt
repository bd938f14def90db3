/*
 * Implements MaxError for an ad that failed to appear after show was invoked. The message appends
 * a fixed suffix to the given text, getCode always returns 1090, the mediated network code is -1,
 * the waterfall is null and the latency is zero.
 */
package com.almedex.applovinmax

import com.applovin.mediation.MaxAdWaterfallInfo
import com.applovin.mediation.MaxError

class AdNotShownError(private val error: String) : MaxError {
    override fun getMessage(): String = "$error, AD didn't appear after invoke show"

    override fun getAdLoadFailureInfo(): String = "fadsCustomStub"

    override fun getCode(): Int = 1090

    override fun getMediatedNetworkErrorCode(): Int = -1

    override fun getMediatedNetworkErrorMessage(): String = "fadsCustomStub"

    override fun getWaterfall(): MaxAdWaterfallInfo? = null

    override fun getRequestLatencyMillis(): Long = 0L
}
