/*
 * Reports the LTV user-value event through FAdsUserReporting, using the threshold and step that
 * ReportingParams.parseConfigs reads from the ltv_reporting section. It follows the same order as
 * Ltv2Reporter but uses its own key strings and the event name ad_user_value.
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

class LtvReporter(
    /** Task executor  */
    private val taskExecutor: FAdsThreadRunner,
    /** System storage  */
    systemStorage: FAdsStorage,
    /** Ads params  */
    private val fAdsParams: FAdsParams
) : FAdsUserReporting(taskExecutor, systemStorage, fAdsParams, "LTV") {

    override val isEventEnabled = true

    /**
     * Read on each access. ReportingParams writes the ltv_reporting threshold into
     * waterfallTimeout.
     */
    override val threshold get() = fAdsParams.waterfallTimeout

    /**
     * Holds the ltv_reporting step, which ReportingParams.applyStep writes.
     */
    override val step get() = fAdsParams.bannerRetryDelay

    override fun getRevenue() = getUserRevenue()

    /**
     * These keys differ from Ltv2Reporter's keys, so the LTV and LTV_2 values are kept apart.
     */
    override val thresholdAchievedKey = "fads_is_threshold_achieved"

    override val lastThresholdKey = "fads_last_threshold_value"

    override val decimalScale = 5

    override val userValueKey = "fads_ltv_user_value"

    override val lastSendThresholdKey = "fads_last_send_threshold_value"

    @SuppressLint("VisibleForTests")
    override fun sendEvent(
        fAdsParams: FAdsParams,
        mapFromImpressionData: HashMap<String, String>
    ) {
        if (isThresholdConfigured()) {
            // The copy keeps the caller's map free of the added step and threshold entries.
            val modifiedMap = hashMapOf<String, String>()
            modifiedMap.putAll(mapFromImpressionData)
            FAdsUtils.log(
                "Calculating LTV, try to sendEvent: $mapFromImpressionData"
            )
            // The threshold is marked before the try, so it stays marked even when a caught error
            // stops the send.
            markThresholdAchieved()
            try {
                // For example, a step of 0.1 becomes "0.1" and a step of 2.0 becomes "2.0",
                // because BigDecimal.valueOf uses Double.toString.
                val step = BigDecimal.valueOf(step).toString()
                modifiedMap["step"] = step
                val threshold = BigDecimal.valueOf(threshold).toString()
                modifiedMap["threshold"] = threshold
                FAdsUtils.prepareEventParams(modifiedMap)

                // A null listener drops the event silently.
                getListener()?.FAdsEvent("ad_user_value", modifiedMap, FAdsPriority.DEFAULT.priority)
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
                "Calculating LTV, an event error, empty ltv params in the config!"
            )
        }
    }
}
