/*
 * Reads four integer flags from JSON and applies them to FAdsParams as booleans. Keys map to
 * setters by position, so the skip-direct-sold-revenue key sets setInterstitialLongRequest and
 * isRewardedOnFailShow sets setInterstitialLongWaterfall. Null json resets all four setters to
 * false, and null adsParams makes the call do nothing.
 */
package ads.config

import com.lanbezo.applovinmax.FAdsParams
import org.json.JSONObject

class RewardFlagsParser {
    companion object {
        /**
         * Parses the reward and interstitial related flags
         */
        fun parseRewardFlags(json: JSONObject?, adsParams: FAdsParams?) {
            // Nothing is read or set without a target, so the JSON is ignored in this case.
            if (adsParams == null) return
            
            if (json != null) {
                // Only the exact value 1 gives true; 0, 2 or a missing key all give false.
                val isSkipDirectSoldRevenue = json.optInt(FailShowFlagKeys.skipDirectSoldRevenue, 0) == 1
                val isRewardedOnFailShow = json.optInt("isRewardedOnFailShow", 0) == 1
                val repeatShowOnFail = json.optInt(InterFlagKeys.repeatShowOnFail, 0) == 1
                val isInterShowRewardedNeeded = json.optInt(InterFlagKeys.interShowRewardedNeeded, 0) == 1
                
                adsParams.apply {
                    setInterstitialLongRequest(isSkipDirectSoldRevenue)
                    setInterstitialLongWaterfall(isRewardedOnFailShow)
                    // The repeat-show-on-fail key feeds the auto-show-rewarded setter here.
                    setAutoShowRewardedOnFail(repeatShowOnFail)
                    setInterShowRewardedNeeded(isInterShowRewardedNeeded)
                }
            } else {
                // The explicit false values clear any flags left from an earlier call.
                adsParams.apply {
                    setInterstitialLongRequest(false)
                    setInterstitialLongWaterfall(false)
                    setAutoShowRewardedOnFail(false)
                    setInterShowRewardedNeeded(false)
                }
            }
        }
    }
}
