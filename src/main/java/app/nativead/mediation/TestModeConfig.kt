/*
 * Reads two integer test flags from an optional JSON config and writes them to an FAdsV4const as
 * booleans. The two methods map the same pair of keys to different pairs of setters. Every path
 * through either method calls both of its setters once, so a flag set by an earlier call is always
 * overwritten, even to false.
 */
package app.nativead.mediation

import com.lanbezo.admobmediation.FAdsV4const
import org.json.JSONObject

/**
 * Applies the `isTestFailToPlay` / `isTestFailToShow` test flags to [FAdsV4const].
 * A missing key or a null object sets the flag to false.
 */
class TestModeConfig {
    companion object {

        /**
         * `isTestFailToPlay` → [FAdsV4const.setBannerAutoRefresh], `isTestFailToShow` → [FAdsV4const.setRewardedAutoLoad].
         */
        fun applyTestFlags(
            jsonObject: JSONObject?,
            adsParams: FAdsV4const,
        ) {
            if (jsonObject != null) {
                // Only a value read as the integer 1 gives true; 0, 2 or any other number gives
                // false, and a non-numeric value makes getInt throw a JSONException that is not
                // caught here.
                if (jsonObject.has("isTestFailToPlay")) {
                    adsParams.setBannerAutoRefresh(
                        isAutoRequestTest3 = jsonObject.getInt("isTestFailToPlay") == 1,
                    )
                } else {
                    adsParams.setBannerAutoRefresh(isAutoRequestTest3 = false)
                }
                if (jsonObject.has("isTestFailToShow")) {
                    adsParams.setRewardedAutoLoad(
                        isAutoRequestTest41 = jsonObject.getInt("isTestFailToShow") == 1,
                    )
                } else {
                    adsParams.setRewardedAutoLoad(isAutoRequestTest41 = false)
                }
            } else {
                // A null config resets both flags rather than leaving them as they were.
                adsParams.setBannerAutoRefresh(isAutoRequestTest3 = false)
                adsParams.setRewardedAutoLoad(isAutoRequestTest41 = false)
            }
        }

        /**
         * `isTestFailToPlay` → [FAdsV4const.setInterstitialAutoLoad], `isTestFailToShow` → [FAdsV4const.setConsentGranted].
         */
        fun applyRewardedTestFlags(
            jsonObject: JSONObject?,
            adsParams: FAdsV4const,
        ) {
            if (jsonObject != null) {
                // Same rule as above: only an integer value of 1 turns the flag on.
                if (jsonObject.has("isTestFailToPlay")) {
                    adsParams.setInterstitialAutoLoad(
                        isAutoRequestTest2 = jsonObject.getInt("isTestFailToPlay") == 1,
                    )
                } else {
                    adsParams.setInterstitialAutoLoad(isAutoRequestTest2 = false)
                }
                if (jsonObject.has("isTestFailToShow")) {
                    adsParams.setConsentGranted(
                        isAutoRequestTest2 = jsonObject.getInt("isTestFailToShow") == 1,
                    )
                } else {
                    adsParams.setConsentGranted(isAutoRequestTest2 = false)
                }
            } else {
                adsParams.setInterstitialAutoLoad(isAutoRequestTest2 = false)
                adsParams.setConsentGranted(isAutoRequestTest2 = false)
            }
        }
    }
}
