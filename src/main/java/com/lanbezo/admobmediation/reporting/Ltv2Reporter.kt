/*
 * Reports the LTV_2 user-value event through FAdsUserReporting, using the threshold and step that
 * ReportingParams.parseConfigs stores from the ltv_reporting_2 section. When sendEvent finds a
 * threshold configured, it copies the impression data, marks the threshold achieved, adds step and
 * threshold as text and passes the map to the listener as ad_user_value_2.
 */
package com.lanbezo.admobmediation.reporting

import android.annotation.SuppressLint
import com.lanbezo.admobmediation.FAdsPriority
import com.lanbezo.admobmediation.FAdsParams
import com.lanbezo.admobmediation.FAdsUtils
import com.lanbezo.admobmediation.FAdsStorage
import com.lanbezo.admobmediation.FAdsThreadRunner
import java.math.BigDecimal
import java.util.HashMap

class Ltv2Reporter(
    /** Task executor  */
    private val taskExecutor: FAdsThreadRunner,
    /** System storage  */
    systemStorage: FAdsStorage,
    /** Ads params  */
    private val fAdsParams: FAdsParams
) : FAdsUserReporting(taskExecutor, systemStorage, fAdsParams, "LTV_2") {

    override val isEventEnabled = true

    /**
     * Read from fAdsParams on each access, so values written by a later parseConfigs call are
     * picked up. ReportingParams stores the ltv_reporting_2 threshold in this field.
     */
    override val threshold get() = fAdsParams.interstitialRetryDelay

    /**
     * Holds the ltv_reporting_2 step, which ReportingParams.applyStep writes.
     */
    override val step get() = fAdsParams.rewardedRetryDelay

    override fun getRevenue() = getUserRevenue()

    /**
     * These key strings all differ from LtvReporter's, so the two reporters never share a key.
     */
    override val thresholdAchievedKey = "fads_ltv_2_is_threshold_achieved"

    override val lastThresholdKey = "fads_ltv_2_last_threshold_value"

    override val decimalScale = 5

    override val userValueKey = "fads_ltv_2_user_value"

    override val lastSendThresholdKey = "fads_ltv_2_last_send_threshold_value"

    @SuppressLint("VisibleForTests")
    override fun sendEvent(fAdsParams: FAdsParams, mapFromImpressionData: HashMap<String, String>) {
        if (isThresholdConfigured()) {
            // A new map is built so that adding step and threshold leaves the caller's impression
            // map unchanged.
            val modifiedMap = hashMapOf<String, String>()
            modifiedMap.putAll(mapFromImpressionData)
            FAdsUtils.log(
                "Calculating LTV_2, try to sendEvent: $mapFromImpressionData"
            )
            // This is called before the try block, so the threshold counts as achieved even if
            // building or sending the event fails below.
            markThresholdAchieved()
            try {
                // BigDecimal.valueOf goes through Double.toString, so a step of 0.05 is sent as
                // "0.05" and 1.0 as "1.0".
                val step = BigDecimal.valueOf(step).toString()
                modifiedMap["step"] = step
                val threshold = BigDecimal.valueOf(threshold).toString()
                modifiedMap["threshold"] = threshold
                FAdsUtils.prepareEventParams(modifiedMap)
                // If the listener is null, no event is sent and nothing is logged.
                getListener()?.FAdsEvent("ad_user_value_2", modifiedMap, FAdsPriority.DEFAULT.priority)
            } catch (e: Exception) {
                FAdsUtils.log("tryThreadSafety error: ${e.localizedMessage}")
            } catch (e: NoSuchMethodError) {
                FAdsUtils.log("tryThreadSafety error: ${e.localizedMessage}")
            } catch (e: NoSuchFieldError) {
                FAdsUtils.log("tryThreadSafety error: ${e.localizedMessage}")
            } catch (e: NoClassDefFoundError) {
                FAdsUtils.log("tryThreadSafety error: ${e.localizedMessage}")
            }
        } else {
            FAdsUtils.log(
                "Calculating LTV_2, an event error, empty ltv_2 params in the config!"
            )
        }
    }

}
