/*
 * Wraps a library-defined code and message as an AdMob AdError. It can also convert itself into a
 * LoadAdError that carries this error as its cause, so custom show failures reach the same SDK
 * callbacks as real ones.
 */
package com.lanbezo.admobmediation

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.LoadAdError

class FAdsCustomAdError(private val customError: FAdsCustomErrorCode) :
    AdError(customError.code, customError.message, "com.google.android.gms.ads") {

    fun toLoadAdError() = LoadAdError(customError.code, customError.message, "com.google.android.gms.ads", this, null)

    fun asAdError(): AdError = this

    /**
     * Codes come in pairs: 1090 covers both show failures and 1091 both play failures. The code
     * tells show from play, while the message tells interstitial from rewarded.
     */
    enum class FAdsCustomErrorCode(val message: String, val code: Int) {
        AD_FAIL_TO_SHOW_INTER("Interstitial AD didn't appear after invoke show", 1090),
        AD_FAIL_TO_SHOW_REWARD("Rewarded AD didn't appear after invoke show", 1090),
        AD_FAIL_TO_PLAY_INTER("Interstitial AD didn't appear after invoke show", 1091),
        AD_FAIL_TO_PLAY_REWARD("Rewarded AD didn't appear after invoke show", 1091),
    }
}
