/*
 * Copies the isTestFailToPlay and isTestFailToShow flags from an optional JSON object onto
 * AdsParams. One method writes through the primary setters and the other through the secondary
 * setters. Both methods set both flags on every call. A flag left on by an earlier call is
 * therefore cleared whenever its key, or the whole object, is missing.
 */
package com.almedex.applovinmax

import org.json.JSONObject

internal class AdsTestFlags {

    companion object {

        /**
         * Reads the isTestFailToPlay / isTestFailToShow flags; a missing key or a null object clears the flag.
         */
        fun applyTestFlags(json: JSONObject?, adsParams: AdsParams) {
            if (json != null) {
                if (json.has("isTestFailToPlay")) {
                    // Only the value 1 turns the flag on; values such as 0, 2 or -1 all clear it.
                    // getInt throws if the key holds a value that cannot be read as an int.
                    adsParams.setTestFailToPlay(json.getInt("isTestFailToPlay") == 1)
                } else {
                    adsParams.setTestFailToPlay(false)
                }

                if (json.has("isTestFailToShow")) {
                    adsParams.setTestFailToShow(json.getInt("isTestFailToShow") == 1)
                } else {
                    adsParams.setTestFailToShow(false)
                }
            } else {
                adsParams.setTestFailToPlay(false)
                adsParams.setTestFailToShow(false)
            }
        }

        /**
         * The checks and defaults are the same as in applyTestFlags, but the results go through
         * the secondary setters.
         */
        fun applyTestFlagsSecondary(json: JSONObject?, adsParams: AdsParams) {
            if (json != null) {
                if (json.has("isTestFailToPlay")) {
                    adsParams.setSecondaryTestFailToPlay(json.getInt("isTestFailToPlay") == 1)
                } else {
                    adsParams.setSecondaryTestFailToPlay(false)
                }

                if (json.has("isTestFailToShow")) {
                    adsParams.setSecondaryTestFailToShow(json.getInt("isTestFailToShow") == 1)
                } else {
                    adsParams.setSecondaryTestFailToShow(false)
                }
            } else {
                adsParams.setSecondaryTestFailToPlay(false)
                adsParams.setSecondaryTestFailToShow(false)
            }
        }
    }
}
