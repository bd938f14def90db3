package com.lanbezo.applovinmax

import org.json.JSONObject

/**
 * Reads the test-option flags "isTestFailToPlay" and "isTestFailToShow"
 * (integer-encoded, 1 = true) from JSON into [FAdsParams].
 */
class TestOptionsParser {

    companion object {
        /**
         * Stores `isTestFailToPlay` and `isTestFailToShow` from [json] in [adsParams].
         * A missing key or a null [json] stores false.
         */
        fun parseTestOptions(json: JSONObject?, adsParams: FAdsParams) {
            // Both flags are written on every path, so values from an earlier parse never survive
            // a later call.
            if (json != null) {
                if (json.has("isTestFailToPlay")) {
                    // Only exactly 1 stores true; 0, 2 or -1 all store false. If the value cannot
                    // be read as an int, getInt throws JSONException and the flags after it are
                    // not written.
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
         * Stores `isTestFailToPlay` and `isTestFailToShow` from [json] in the backup
         * fields of [adsParams]. A missing key or a null [json] stores false.
         */
        fun parseTestOptionsBackup(json: JSONObject?, adsParams: FAdsParams) {
            // Same rules as parseTestOptions, but only the backup fields are written and the
            // primary flags stay as they were.
            if (json != null) {
                if (json.has("isTestFailToPlay")) {
                    adsParams.setTestFailToPlayBackup(json.getInt("isTestFailToPlay") == 1)
                } else {
                    adsParams.setTestFailToPlayBackup(false)
                }
                if (json.has("isTestFailToShow")) {
                    adsParams.setTestFailToShowBackup(json.getInt("isTestFailToShow") == 1)
                } else {
                    adsParams.setTestFailToShowBackup(false)
                }
            } else {
                adsParams.setTestFailToPlayBackup(false)
                adsParams.setTestFailToShowBackup(false)
            }
        }
    }
}
