/*
 * Decides whether the user gets the CTR ad unit by reading the day-keyed counters that
 * BannerCtrController writes. evaluateCtrProtection first requires enough impressions since the
 * launch date or enough days since launch. It then computes the click-through rate and the
 * quick-return rate over a trailing window and compares both with configured thresholds. When the
 * rates fall short, a user already in the segment keeps the protection until maxDaysAfterApply
 * days after entry. At that point the stored applied flag and date are reset and a "ctrLeft" event
 * is sent. Each threshold is read from params.clickTreatment on every access and falls back to a
 * default when absent.
 */
package app.ads.bidmachine

import com.lanbezo.applovinmax.FAdsApplovinMaxListener
import com.lanbezo.applovinmax.FAdsConnection
import com.lanbezo.applovinmax.FAdsEventLevel
import com.lanbezo.applovinmax.FAdsParams
import com.lanbezo.applovinmax.NullSafeUtils
import com.lanbezo.applovinmax.KeyValueStore
import com.lanbezo.applovinmax.mapToString
import com.lanbezo.applovinmax.FAdsConfigUtils
import com.lanbezo.applovinmax.DecimalScaling.toScaledDecimal
import app.network.DateTimeHelper
import app.features.FeatureChecker
import app.features.FeatureFlag
import logging.AppLogger
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Calendar
import java.util.concurrent.TimeUnit

/**
 * Determines whether banner CTR protection should be applied to the current user
 * and tracks the relevant state.
 */
class BannerCtrEvaluator(
    private val params: FAdsParams,
    private val featureFlags: FeatureChecker,
    private val storage: KeyValueStore,
    private val dateTimeManager: DateTimeHelper,
) {
    private val impressionsThreshold: Long
        get() = params.clickTreatment?.cntImpressions ?: 360L

    /**
     * Number of days since launch after which the gate opens even without enough impressions;
     * defaults to 7.
     */
    private val applyAfterDays: Long
        get() = params.clickTreatment?.applyAfterDays ?: 7L

    /**
     * The default of 0 turns the time-limited exit off, because isMaxDaysAfterApplyAchieved
     * returns false for non-positive values.
     */
    private val maxDaysAfterApply: Long
        get() = params.clickTreatment?.maxDaysAfterApply ?: 0L

    private val metricsWindowDays: Long
        get() {
            val maxDaysToCheckMetrics = params.clickTreatment?.maxDaysCheck ?: 7L

            // A zero or negative configuration also falls back to 7 days.
            return if (maxDaysToCheckMetrics > 0) maxDaysToCheckMetrics else 7L
        }

    /**
     * A missing value gives zero, which every rate meets because divideToRate never returns a
     * negative value.
     */
    private val ctrThreshold: BigDecimal
        get() = params.clickTreatment?.ctrPercentage?.let { BigDecimal(it.toString()) } ?: BigDecimal.ZERO

    private val quickReturnClickThreshold: BigDecimal
        get() = params.clickTreatment?.quickReturnClickPercentage?.let { BigDecimal(it.toString()) } ?: BigDecimal.ZERO

    /** Returns the epoch-ms timestamp at which the feature was launched, or `0L` if never. */
    val featureLaunchDate: Long
        get() = storage.getLong("fads_banner_ctr_launch_date").takeIf { it > 0L } ?: 0L

    /** Returns the epoch-ms timestamp at which CTR protection was first applied, or `0L` if never. */
    val ctrAppliedDate: Long
        get() = storage.getLong("fads_banner_ctr_applied_date").takeIf { it > 0L } ?: 0L

    /** Sends an analytics event indicating that a CTR Ad Unit has been defined. */
    fun notifyCtrDefined(
        listener: FAdsApplovinMaxListener,
        adUnit: String?,
    ) {
        sendCtrEvent(listener, adUnit, "ctrDefined")
    }

    /**
     * Main entry point — returns `true` when the user should receive the CTR Ad Unit.
     */
    fun evaluateCtrProtection(listener: FAdsApplovinMaxListener?): Boolean {
        // Stored state is left untouched when the feature is off.
        if (isClickTreatmentDisabled()) {
            logFeatureDisabled()

            return false
        }

        // With no launch date, diffInDays is 0, so only the impression count can open the gate.
        val launchDate = featureLaunchDate
        val currentTime = dateTimeManager.currentTimeMillis()
        val diffInDays = calculateDaysSinceLaunch(currentTime, launchDate)
        val impressions = sumMetricOverPeriod("fads_banner_ctr_impression_", launchDate)

        // The gate is an OR. For example, 400 impressions pass on the first day with the default
        // 360, and 100 impressions pass once 7 days have gone by.
        if (isThresholdAchieved(impressions, diffInDays)) {
            // The rates use only the trailing window, while the gate above sums impressions since
            // launch. The destructured impressions shadows the outer value.
            val metrics = getMetricsForLastDays(metricsWindowDays)
            val (impressions, clicks, quickReturns) = parseMetrics(metrics)
            val userCtrRate = calculateCtrRate(clicks, impressions)
            val quickReturnClickRate = calculateQuickReturnRate(quickReturns, clicks)

            // Meeting both thresholds returns true whether or not the user was already in the
            // segment.
            return if (checkThresholdsAchieved(userCtrRate, quickReturnClickRate)) {
                true
            } else if (isMaxDaysAfterApplyAchieved()) {
                trackCtrLeftSegment(listener)

                false
            } else {
                // Rates are below threshold but the exit has not been reached: a user already
                // marked as applied keeps the protection, and anyone else gets false.
                storage.getBoolean("fads_banner_ctr_applied").also { alreadyInSegment ->
                    AppLogger.log(
                        "BANNER_CTR_PROTECTION: case when maxDaysAfterApply is on: %s",
                        alreadyInSegment,
                    )
                }
            }
        }

        // The gate was not met, so stored state is not changed.
        return false
    }

    // ------------------------------------------------------------------
    // Private helpers
    // ------------------------------------------------------------------

    private fun isClickTreatmentDisabled() = !featureFlags.isFeatureEnabled(FeatureFlag.IS_CLICK_TREATMENT_FOR_BANNER)

    private fun logFeatureDisabled() =
        AppLogger.log("BANNER_CTR_PROTECTION: feature is disabled.")

    private fun calculateDaysSinceLaunch(
        currentTime: Long,
        launchDate: Long,
    ): Long =
        if (launchDate > 0) {
            // Computed only when a launch date exists; otherwise the caller gets 0.
            dateTimeManager.durationBetween(currentTime, launchDate).also {
                logDaysSinceLaunch(currentTime, launchDate)
            }
        } else {
            0L
        }

    private fun isThresholdAchieved(
        impressions: Long,
        diffInDays: Long,
    ): Boolean {
        val impressionsThresholdAchieved = isImpressionsThresholdAchieved(impressions)
        val applyAfterDaysThresholdAchieved = diffInDays >= applyAfterDays
        val isThresholdAchieved = impressionsThresholdAchieved || applyAfterDaysThresholdAchieved

        logThresholdDetails(
            isThresholdAchieved,
            impressions,
            impressionsThresholdAchieved,
            applyAfterDaysThresholdAchieved,
            diffInDays,
        )

        return isThresholdAchieved
    }

    private fun isImpressionsThresholdAchieved(impressions: Long) = impressions >= impressionsThreshold

    private fun isMaxDaysAfterApplyAchieved(): Boolean {
        val maxDaysAfterApplyCount = maxDaysAfterApply
        val dateWhenUserGotInSegment = ctrAppliedDate

        // No limit is configured or no entry date is stored, so the protection never expires.
        if (maxDaysAfterApplyCount <= 0 || dateWhenUserGotInSegment <= 0) return false

        // calendarInRange may return null. In that case Calendar.after returns false and the
        // equality check fails, so the protection is kept.
        val protectionEndDate = dateTimeManager.calendarInRange(dateWhenUserGotInSegment, maxDaysAfterApplyCount)
        val currentDate = dateTimeManager.getCalendar()
        // Equality uses Calendar.equals, which requires the same instant and the same calendar
        // settings, so in practice only "after" applies.
        val isTimeToRemoveTheProtection = currentDate.after(protectionEndDate) || currentDate == protectionEndDate

        if (params.isLogged()) {
            AppLogger.log(
                "BANNER_CTR_PROTECTION: isMaxDaysAfterApplyThresholdAchieved: %s, \n | maxDaysAfterApply: %s,  \n | currentDate: %s,  \n | maxApplyDate: %s \n | dateWhenUserGotInSegment = dateWhenUserGotInSegment + maxDaysAfterApply: %s",
                isTimeToRemoveTheProtection,
                maxDaysAfterApplyCount,
                dateTimeManager.formatCalendar(currentDate, "dd_MM_yyyy"),
                protectionEndDate?.let { dateTimeManager.formatCalendar(it, "dd_MM_yyyy") }
                    ?: "error, maxApplyDate is null",
                dateTimeManager.formatDateWithPattern(dateWhenUserGotInSegment, "dd_MM_yyyy"),
            )
        }

        return isTimeToRemoveTheProtection
    }

    private fun checkThresholdsAchieved(
        userCtrRate: BigDecimal,
        userQuickReturnRate: BigDecimal,
    ): Boolean {
        val ctrPercentageConf = ctrThreshold
        val quickReturnClickPercentageConf = quickReturnClickThreshold
        // Kotlin's >= on BigDecimal uses compareTo, so a difference in scale such as 0.50 versus
        // 0.5 does not affect the result.
        val isCTRRateThreshold = userCtrRate >= ctrPercentageConf
        val isQuickReturnRateThreshold = userQuickReturnRate >= quickReturnClickPercentageConf
        // Both rates must reach their thresholds; an unset threshold is zero and always passes.
        val isThresholdsAchieved = isCTRRateThreshold && isQuickReturnRateThreshold

        if (params.isLogged()) {
            AppLogger.log(
                "BANNER_CTR_PROTECTION: checkThresholdsAchieved: ctrPercentageConf: %s, quickReturnClickPercentageConf: %s, \n  userCtrRate: %s, isCTRRateThreshold: %s, isQuickReturnRateThreshold: %s | userQuickReturnRate: %s",
                ctrPercentageConf.toPlainString(),
                quickReturnClickPercentageConf.toPlainString(),
                userCtrRate,
                isCTRRateThreshold,
                isQuickReturnRateThreshold,
                userQuickReturnRate,
            )
        }

        return isThresholdsAchieved
    }

    private fun calculateCtrRate(
        clicks: Long,
        impressions: Long,
    ): BigDecimal =
        divideToRate(clicks, impressions).also { ctrRate ->
            if (params.isLogged()) {
                AppLogger.log(
                    "BANNER_CTR_PROTECTION: calculateCTRRate is: %s, ( clicks: %s / impressions: %s )",
                    ctrRate.toPlainString(),
                    clicks,
                    impressions,
                )
            }
        }

    private fun calculateQuickReturnRate(
        quickReturns: Long,
        clicks: Long,
    ): BigDecimal =
        divideToRate(quickReturns, clicks).also { quickReturnRate ->
            AppLogger.log(
                "BANNER_CTR_PROTECTION: calculateQuickReturnRate: %s, quickReturns: %s / clicks: %s",
                quickReturnRate.toPlainString(),
                quickReturns,
                clicks,
            )
        }

    private fun parseMetrics(metrics: Map<String, Long>): Triple<Long, Long, Long> {
        // These keys must match the ones built in getMetricsForLastDays; a missing key counts as
        // 0.
        val impressions = metrics["fads_banner_ctr_impressions"] ?: 0L
        val clicks = metrics["fads_banner_ctr_clicks"] ?: 0L
        val quickReturns = metrics["fads_banner_ctr_quick_returns"] ?: 0L

        return Triple(impressions, clicks, quickReturns)
    }

    private fun trackCtrLeftSegment(listener: FAdsApplovinMaxListener?) {
        if (params.isLogged()) {
            AppLogger.log(
                "BANNER_CTR_PROTECTION: trackCaseWhenUserLeftCTRSegment: %s",
                dateTimeManager.formatDateWithPattern(
                    dateTimeManager.currentTimeMillis(),
                    "dd_MM_yyyy",
                ),
            )
        }

        // Clears both the applied flag and the entry date, so a later application records a fresh
        // date and notifies the listener again.
        storage.putBoolean3("fads_banner_ctr_applied", false)
        storage.putLong3("fads_banner_ctr_applied_date", 0L)
        sendCtrEvent(listener, params.clickTreatment?.adUnit, "ctrLeft")
    }

    private fun sendCtrEvent(
        listener: FAdsApplovinMaxListener?,
        adUnit: String?,
        eventType: String,
    ) {
        // Without a listener, no event is sent, but the caller's state changes still happen.
        listener?.let {
            val data =
                hashMapOf<String, String>().apply {
                    put("event", eventType)
                    // A null ad unit is sent as an empty string.
                    put("adUnit", adUnit.orEmpty())
                    put("connection", FAdsConnection.getConnectionType(null, false))
                    FAdsConfigUtils.putMediation(this)
                }

            it.FAdsEvent("ad_sdk_data", data, FAdsEventLevel.DEFAULT.level)
        }
    }

    // ------------------------------------------------------------------
    // Metrics
    // ------------------------------------------------------------------

    private fun getMetricsForLastDays(maxDaysCheck: Long): Map<String, Long> {
        val currentTimeMillis = dateTimeManager.currentTimeMillis()
        val millisInDay = TimeUnit.DAYS.toMillis(1)
        // Example: 7 days puts the threshold 604,800,000 ms before now. Because
        // sumMetricOverPeriod truncates it to midnight, the sums cover today plus the 7 previous
        // calendar days, 8 keys in all.
        val thresholdTimeMillis = currentTimeMillis - maxDaysCheck * millisInDay

        val aggregatedMetrics =
            mapOf(
                "fads_banner_ctr_impressions" to sumMetricOverPeriod("fads_banner_ctr_impression_", thresholdTimeMillis),
                "fads_banner_ctr_clicks" to sumMetricOverPeriod("fads_banner_ctr_click_", thresholdTimeMillis),
                "fads_banner_ctr_quick_returns" to sumMetricOverPeriod("fads_banner_ctr_quick_return_click_", thresholdTimeMillis),
            )

        if (params.isLogged()) {
            AppLogger.log(
                "BANNER_CTR_PROTECTION: getMetricsSinceFeatureLaunchForLastNDays: thresholdTime: %s, current time: %s, maxDaysCheck: %s, \n data for maxDaysCheck days on disk: %s",
                dateTimeManager.formatDateWithPattern(thresholdTimeMillis, "dd_MM_yyyy"),
                dateTimeManager.formatDateWithPattern(dateTimeManager.currentTimeMillis(), "dd_MM_yyyy"),
                maxDaysCheck,
                aggregatedMetrics.mapToString(),
            )
        }

        return aggregatedMetrics
    }

    private fun sumMetricOverPeriod(
        prefix: String,
        thresholdTimeMillis: Long,
    ): Long {
        val valuesForPeriod = mutableListOf<Long>()
        val currentCalendar = dateTimeManager.getCalendar()

        dateTimeManager.setTime(currentCalendar.timeInMillis, currentCalendar)

        val stopCalendar = dateTimeManager.getCalendar()

        dateTimeManager.setTime(thresholdTimeMillis, stopCalendar)
        // Truncating the stop date to midnight ensures that the oldest day is included whatever
        // the current time of day.
        stopCalendar.set(Calendar.HOUR_OF_DAY, 0)
        stopCalendar.set(Calendar.MINUTE, 0)
        stopCalendar.set(Calendar.SECOND, 0)
        stopCalendar.set(Calendar.MILLISECOND, 0)

        // Walks back one day at a time from today to the threshold date.
        while (!currentCalendar.before(stopCalendar) || currentCalendar == stopCalendar) {
            val date = dateTimeManager.formatCalendar(currentCalendar, "dd_MM_yyyy")
            val key = "$prefix$date"
            val value = storage.getString(key)

            if (NullSafeUtils.isNotBlank(value)) {
                // toLong needs an integer string; the controller writes only plain integer counts.
                value.toLong().let { valuesForPeriod.add(it) }

                AppLogger.log(
                    "BANNER_CTR_PROTECTION: get metrics for a period of time: %s, %s",
                    key,
                    value,
                )
            }

            currentCalendar.add(Calendar.DATE, -1)
        }

        // A window with no stored values sums to 0.
        return valuesForPeriod.sum()
    }

    private fun divideToRate(
        multiplier: Long,
        divisor: Long,
    ): BigDecimal =
        if (divisor <= 0L || multiplier <= 0L) {
            BigDecimal.ZERO
        } else {
            // With only a rounding mode, BigDecimal.divide keeps the scale of the dividend, so the
            // rate's precision is set by toScaledDecimal.
            toScaledDecimal(multiplier).divide(toScaledDecimal(divisor), RoundingMode.HALF_EVEN)
        }

    // ------------------------------------------------------------------
    // Logging helpers
    // ------------------------------------------------------------------

    private fun logDaysSinceLaunch(
        currentTime: Long,
        featureLaunchDate: Long,
    ) {
        if (params.isLogged()) {
            AppLogger.log(
                "BANNER_CTR_PROTECTION: calculateDifferenceInDaysBetweenLaunchDate: currentTime: %s, featureLaunchDate: %s",
                dateTimeManager.formatDateWithPattern(currentTime, "dd_MM_yyyy"),
                dateTimeManager.formatDateWithPattern(featureLaunchDate, "dd_MM_yyyy"),
            )
        }
    }

    /**
     * Logs the inputs of the impressions-or-days gate, including the configured days value.
     */
    private fun logThresholdDetails(
        isThreshold: Boolean,
        impressions: Long,
        impressionsAchieved: Boolean,
        diffInDaysAchieved: Boolean,
        diffInDays: Long,
    ) {
        if (params.isLogged()) {
            AppLogger.log(
                "BANNER_CTR_PROTECTION: printLogsForIsThresholdImpressionsOrApplyAfterDays:  \n | (isImpressionsThreshold || isDifferenceInDaysThreshold), isThreshold: %s ,  \n | (impressions >= getValueCntImpressionFromConfig), isImpressionsThreshold: %s, \n | all Impressions on disk: %s  \n | (differenceInDays >= getValueApplyAfterDaysFromConfig()), isDifferenceInDaysThreshold: %s, \n | differenceInDays: %s, getValueApplyAfterDaysFromConfig: %s",
                isThreshold,
                impressionsAchieved,
                impressions,
                diffInDaysAchieved,
                diffInDays,
                applyAfterDays,
            )
        }
    }
}
