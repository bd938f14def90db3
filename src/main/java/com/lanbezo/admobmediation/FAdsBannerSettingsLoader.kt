package com.lanbezo.admobmediation

import android.content.Context
import com.lanbezo.admobmediation.banner.FAdsBannerBlockParser
import com.lanbezo.admobmediation.banner.FAdsBannerSettingsReset
import org.json.JSONObject

class FAdsBannerSettingsLoader private constructor() {
    companion object {
        /**
         * Reset runs before parsing, so the parse step works on reset settings.
         */
        fun loadSettings(context: Context?, fAdsSettings: FAdsSettings?, json: JSONObject?) {
            FAdsBannerSettingsReset.resetSettings(fAdsSettings, json)
            parseBannerSettingsBlock(json, context, fAdsSettings)
        }

        private fun parseBannerSettingsBlock(json: JSONObject?, context: Context?, fAdsSettings: FAdsSettings?) = try {
            if (json != null && json.has("settings")) {
                val settingsObj = json.getJSONObject("settings")
                FAdsBannerBlockParser.parseBlockTouches(context, settingsObj, fAdsSettings)
            } else {
                FAdsBannerBlockParser.applyBlockRects(fAdsSettings, null)
            }
        } catch (e: Exception) {
            // Any parse failure falls back to applyBlockRects with null, the same as when
            // "settings" is absent.
            FAdsBannerBlockParser.applyBlockRects(fAdsSettings, null)
            FAdsUtils.log("error parsing parseBannerSettingsBlock: ${e.localizedMessage}")
        }
    }
}
