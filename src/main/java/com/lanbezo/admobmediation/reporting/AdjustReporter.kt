/*
 * Supplies the Adjust settings for the shared threshold reporter and delivers each event through
 * the listener's Adjust callback. The base class's reportImpression accumulates revenue and calls
 * sendEvent with the amount to report in impressionData["value"]. sendEvent here marks the
 * threshold achieved and, within the install-day limit, passes that amount as a Double with fixed
 * network, ad unit and placement strings.
 */
package com.lanbezo.admobmediation.reporting

import com.lanbezo.admobmediation.FAdsUtils
import com.lanbezo.admobmediation.FAdsParams
import com.lanbezo.admobmediation.FAdsStorage
import com.lanbezo.admobmediation.FAdsThreadRunner
import com.lanbezo.admobmediation.usecases.FAdsInstallDaysProvider
import java.util.HashMap

class AdjustReporter(
    private val taskExecutor2: FAdsThreadRunner,
    private val systemStorage2: FAdsStorage,
    private val countDaysUseCase: FAdsInstallDaysProvider,
    private val adParams2: FAdsParams
) : FAdsUserReporting(
    taskExecutor2,
    systemStorage2,
    adParams2,
    "Adjust"
) {


    /**
     * Starts false and is not assigned anywhere in this class, so isEventEnabled is false and
     * sendIfReached sends one event for the whole total instead of one per step.
     */
    private var eventEnabled = false

    override fun sendEvent(adParams: FAdsParams, impressionData: HashMap<String, String>) {
        if (isThresholdConfigured()) {
            FAdsUtils.log("Calculating Adjust, try to sendEvent on client: Revenue: ${impressionData["value"]}, Network: AdMob, AdUnit: adunit, Placement: placement")
            // The achieved flag is set before the day check, so it is set even when the event is
            // then dropped for being past the day limit.
            markThresholdAchieved()
            // An installDays value up to and including 8 passes, so the callback runs on day 8 but
            // not on day 9 or later.
            if (isWithinLimitDays(countDaysUseCase.installDays)) {
                val intent = HashMap<String, String>()
                intent.putAll(impressionData)
                try {
                    intent["value"]?.let { value ->
                        getListener()?.FAdsAdjustReporting(value.toDouble(), "AdMob", "adunit", "placement")
                    }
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
                FAdsUtils.log("Calculating Adjust. More then 8 days have passed since the first launch")
            }
        } else FAdsUtils.log("Calculating Adjust, an event error, empty adjust params in the config!")
    }

    /**
     * Step and threshold are read from adParams2's rewardedLoadTimeout and bannerLoadTimeout on
     * each access. A value of -1.0 means disabled, and a value must be above 0 to count as
     * configured.
     */
    override val step: Double
        get() = adParams2.rewardedLoadTimeout

    override val threshold: Double
        get() = adParams2.bannerLoadTimeout

    private fun isWithinLimitDays(i: Int) = i <= getMaxDays()

    private fun getMaxDays(): Long = 8


    override val isEventEnabled: Boolean
        get() = eventEnabled

    override val userValueKey: String
        get() = "fads_adjust_user_value"

    override val lastSendThresholdKey: String
        get() = "fads_adjust_last_send_threshold_value"

    override val lastThresholdKey: String
        get() = "fads_adjust_last_threshold_value"

    override val thresholdAchievedKey: String
        get() = "fads_adjust_is_threshold_achieved"

    /**
     * Five decimal places are used for the stored total and for each sent value.
     */
    override val decimalScale: Int
        get() = 5

    override fun getRevenue(): Double {
        return getUserRevenue()
    }
}
