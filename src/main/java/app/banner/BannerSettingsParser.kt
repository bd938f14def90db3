/*
 * Entry point for banner settings: it first hands the root object to ManualDelaysMapper, then
 * reads the nested settings object for touch blocking and CTR protection.
 */
package app.banner

import android.content.Context
import com.lanbezo.applovinmax.BannerConfigReceiver
import logging.AppLogger
import org.json.JSONObject

class BannerSettingsParser {
  companion object {

    fun parseBannerSettings(context: Context?, manager: BannerConfigReceiver?, rootSettings: JSONObject?) {
      ManualDelaysMapper.parse(manager, rootSettings)

      parseSettingsBlock(rootSettings, context, manager)
    }

    private fun parseSettingsBlock(rootSettings: JSONObject?, context: Context?, manager: BannerConfigReceiver?) {
      try {
        if (rootSettings != null && rootSettings.has("settings")) {
          val settings = rootSettings.getJSONObject("settings")
          BannerTouchBlockParser.parseBlockBannerTouches(context, settings, manager)
          CtrProtectionParser.parseCtrSegments(settings, manager)
        } else {
          // Without a settings object, both receivers get null, which clears touch rects and click
          // treatment.
          BannerTouchBlockParser.notifyTouchRects(manager, null)
          CtrProtectionParser.parseCtrSegments(null, manager)
        }
      } catch (error: Exception) {
        // Any failure, such as a malformed rect in the touch block, resets both values to null, so
        // CTR segments are not applied from this pass even if they were valid.
        BannerTouchBlockParser.notifyTouchRects(manager, null)
        CtrProtectionParser.parseCtrSegments(null, manager)
        AppLogger.log("error parsing parseBannerSettingsBlock: %s", error.localizedMessage)
      }
    }
  }
}
