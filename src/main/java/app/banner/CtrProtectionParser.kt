/*
 * Reads the ctrSegments object into a ClickTreatmentModel and passes it to the receiver only when
 * it passes isValid. Otherwise, and on any exception, the receiver gets null and the reason is
 * logged. Missing numeric fields fall back to fixed defaults.
 */
package app.banner

import com.lanbezo.applovinmax.BannerConfigReceiver
import com.lanbezo.applovinmax.FAdsConfigUtils
import com.lanbezo.applovinmax.toWholeNumber
import logging.AppLogger
import org.json.JSONObject

class CtrProtectionParser {

  companion object {

    fun parseCtrSegments(rootSettings: JSONObject?, manager: BannerConfigReceiver?) {
      try {
        // A null rootSettings, or a ctrSegments that is missing or not an object, gives null here,
        // which takes the invalid branch and is logged.
        val ctrSegments = rootSettings?.optJSONObject("ctrSegments")?.let {
          ClickTreatmentModel(
            isOn = it.optInt("isOn", 0) == 1,
            adUnit = it.optString("adUnit", ""),
            ctrPercentage = it.optDouble("ctrPercentage", 0.0),
            quickReturnClickPercentage = it.optDouble("quickReturnClickPercentage", 0.0),
            cntImpressions = it.optDouble("cntImpressions", 360.0).toWholeNumber(),
            timeQuickReturn = it.optDouble("timeQuickReturn", 5.0).toWholeNumber(),
            applyAfterDays = it.optDouble("applyAfterDays", 7.0).toWholeNumber(),
            maxDaysCheck = it.optDouble("maxDaysCheck", 7.0).toWholeNumber(),
            maxDaysAfterApply = it.optDouble("maxDaysAfterApply", 0.0).toWholeNumber()
          )
        }
        if (ctrSegments != null && ctrSegments.isValid()) {
          manager?.setClickTreatment(ctrSegments)
        } else {
          manager?.setClickTreatment(null)
          AppLogger.log("BANNER_CTR_PROTECTION:error parsing ctrSegments, ctrSegments is not valid: %s", ctrSegments)
        }
      } catch (ex: Exception) {
        manager?.setClickTreatment(null)
        AppLogger.log("BANNER_CTR_PROTECTION:Exception in parsing ctrSegments: %s", ex.localizedMessage)
      }
    }

    /**
     * The model is valid only if isOn was 1, adUnit is non-blank and accepted by
     * isBannerAdUnitString, and both percentages are non-zero. Because both percentages default to
     * 0.0, a block lacking either one is rejected.
     */
    private fun ClickTreatmentModel.isValid(): Boolean = isOn && !adUnit.isNullOrBlank() && FAdsConfigUtils.isBannerAdUnitString(adUnit) && ctrPercentage != 0.0 && quickReturnClickPercentage != 0.0
  }
}
