package com.lanbezo.applovinmax

import ads.config.InterstitialDelayParser
import org.json.JSONObject

/**
 * The "settings" block of the interstitial and rewarded configs; a missing block gives the
 * defaults.
 */
class FAdsSettingsParser {
    companion object {
        /** The delays between interstitials at given placements ("interstitialPlacementsDisplayDelays"). */
        fun parseInterstitialSettings(settings: JSONObject?, params: FAdsParams) {
            params.setInterstitialDelays(InterstitialDelayParser.parseDelays(settings))
        }

        /** The least time between rewarded ads ("delayRewarded", seconds; 1000 ms by default). */
        fun parseRewardedSettings(settings: JSONObject?, params: FAdsParams) {
            params.setDelayRewarded(
                if (settings?.has("delayRewarded") == true) TimeConversions.doubleSecondsToMillis(settings.getDouble("delayRewarded")) else 1000L
            )
        }
    }
}
