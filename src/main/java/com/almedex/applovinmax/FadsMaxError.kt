/*
 * Adapts a plain error string to the MaxError interface, reporting fixed code 1090 and a message
 * noting the ad didn't appear after show.
 */
package com.almedex.applovinmax

import com.applovin.mediation.MaxAdWaterfallInfo
import com.applovin.mediation.MaxError

class FadsMaxError(
   private val error: String
): MaxError {

    override fun getCode(): Int = 1090

    override fun getMessage(): String = "$error, AD didn't appear after invoke show"

    override fun getWaterfall(): MaxAdWaterfallInfo? = null

    override fun getAdLoadFailureInfo(): String = ""

    override fun getMediatedNetworkErrorCode(): Int = -1

    override fun getMediatedNetworkErrorMessage(): String = ""

}
