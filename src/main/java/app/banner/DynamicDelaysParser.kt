/*
 * Reads the dynamicDelays object into a DynamicDelaysModel and hands it, or null, to the receiver.
 * A missing or empty object, or any exception, sends null.
 */
package app.banner

import com.lanbezo.applovinmax.BannerConfigReceiver
import logging.AppLogger
import org.json.JSONObject

class DynamicDelaysParser {
  companion object {

    fun parseDynamicDelays(manager: BannerConfigReceiver?, rootSettings: JSONObject?) {
      try {
        val dynamicDelays = (rootSettings?.optJSONObject("dynamicDelays")
          ?.takeIf { it.length() > 0 }
          ?.let {
            // Only a value of 1 turns the feature on; any other value or a missing key leaves it
            // off, but the model is still sent.
            val isActive = it.optInt("isOn", 0) == 1
            val defaultTime = it.getDelayOrDefault("defaultTime", 15.0)
            val minTime = it.getDelayOrDefault("minTime", 5.0)
            val maxTime = it.getDelayOrDefault("maxTime", 60.0)
            val step = it.getDelayOrDefault("step", 2.5)

            DynamicDelaysModel(
              isOn = isActive,
              defaultTime = defaultTime,
              minTime = minTime,
              maxTime = maxTime,
              step = step
            )
          })
        notifyDelays(manager, dynamicDelays)
      } catch (error: Exception) {
        notifyDelays(manager, null)
        AppLogger.log("FAdsBannerDynamicDelaysMapper, error in parsing: %s", error.localizedMessage)
      }
    }

    private fun notifyDelays(manager: BannerConfigReceiver?, delays: DynamicDelaysModel?) {
      manager?.setDynamicDelays(delays)
    }

    /**
     * Present keys are clamped to 1.0..150.0, so 200 becomes 150.0 and 0.5 becomes 1.0, and a
     * present non-numeric value falls back to the default. Absent keys return the default without
     * clamping.
     */
    private fun JSONObject.getDelayOrDefault(key: String, default: Double): Double {
      return if (has(key)) {
        optDouble(key, default).coerceIn(1.0, 150.0)
      } else {
        default
      }
    }
  }
}
