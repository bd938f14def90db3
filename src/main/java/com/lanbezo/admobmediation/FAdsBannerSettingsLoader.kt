/*
 * Applies banner settings from a JSON config to FAdsParams. Manual delays are parsed first, then
 * the block-touch rules inside the "settings" object. When the JSON is null or has no "settings",
 * block rects are applied with null. When the settings step throws, the same null apply runs and
 * the error is logged instead of thrown.
 */
package com.lanbezo.admobmediation

import android.content.Context
import com.lanbezo.admobmediation.banner.FAdsBannerManualDelaysMapper
import com.lanbezo.admobmediation.banner.FAdsBlockTouchesParser
import org.json.JSONObject

class FAdsBannerSettingsLoader private constructor() {
    companion object {
        fun loadSettings(context: Context?, fAdsSettings: FAdsParams?, json: JSONObject?) {
            FAdsBannerManualDelaysMapper.parseDelays(fAdsSettings, json)
            parseBannerSettingsBlock(json, context, fAdsSettings)
        }

        private fun parseBannerSettingsBlock(json: JSONObject?, context: Context?, fAdsSettings: FAdsParams?) = try {
            if (json != null && json.has("settings")) {
                val settingsObj = json.getJSONObject("settings")
                // Only the nested "settings" object is handed on, so block-touch keys at the top
                // level of the JSON are not seen.
                FAdsBlockTouchesParser.parseBlockTouches(context, settingsObj, fAdsSettings)
            } else {
                FAdsBlockTouchesParser.applyBlockRects(fAdsSettings, null)
            }
        } catch (e: Exception) {
            // The null apply also runs when parseBlockTouches fails partway, so the result matches
            // the missing-settings branch.
            FAdsBlockTouchesParser.applyBlockRects(fAdsSettings, null)
            FAdsUtils.log("error parsing parseBannerSettingsBlock: ${e.localizedMessage}")
        }
    }
}
