/*
 * Turns stored start and end timestamps into elapsed-time values for analytics events.
 * sumOfStartEndTime is the entry point. With a line item, it measures that item's bid or request
 * phase from the item's own AtomicLong timestamps and truncates the result to a whole number.
 * Without one, it measures a whole waterfall from per-format times read from analyticsRepository.
 * The keys interstitial, rewarded and banner pick the repository getters, and any other key falls
 * back to the current time or zero. Every millisecond difference goes through
 * dateTimeManager.millisecondsToSeconds before it is returned.
 */
package com.almedex.fadskit.sdk.analytics.db

import com.almedex.fadskit.sdk.analytics.AnalyticsMessages
import com.almedex.fadskit.sdk.analytics.AnalyticsRepository
import com.almedex.fadskit.sdk.analytics.AnalyticsTimeCalculation
import com.almedex.fadskit.sdk.common.system.DateTimeManager
import com.almedex.fadskit.sdk.logs.LogManager
import com.almedex.fadskit.sdk.models.LineItemNetworksModel
import java.util.concurrent.atomic.AtomicLong

internal class AnalyticsTimeCalculationImpl(
    private val dateTimeManager: DateTimeManager,
    private val analyticsRepository: AnalyticsRepository,
) : AnalyticsTimeCalculation {


    /**
     * Locks on this instance, and the member extension extractAnalyticsValidTime locks on the same
     * instance, so nested calls re-enter the held lock and concurrent callers are serialized. A
     * non-null line item always wins: the waterfall argument is then ignored, and waterfall_failed
     * or waterfall_success give 0.0 through the else branch of calculateBaseEventParamsTime.
     */
    @Synchronized
    override fun sumOfStartEndTime(
        waterfall: String,
        type: String,
        modelLineItem: LineItemNetworksModel?
    ): Double {
         modelLineItem?.let {
             return calculateBaseEventParamsTime(type, it)
         }
         // Only these two type strings are measured per waterfall; any other type, such as
         // bid_cache with no line item, yields 0.0.
         return when (type) {
                 "waterfall_failed" -> {
                     // Unlike the line-item path, this result is not truncated, so a fractional
                     // value passes through unchanged.
                     dateTimeManager.millisecondsToSeconds(
                         createWaterFallFailedParams(waterfall)
                     )
                 }
                 "waterfall_success" -> {
                     // Both reads go to analyticsRepository for known formats. For an unknown
                     // format each getter returns the current time, so the two differ only by the
                     // time elapsed between the calls.
                     val waterFallEndTime = getWaterFallEndRequestTime(waterfall)
                     val waterFallStartTime = getWaterFallStartRequestTime(waterfall)

                     LogManager.log(AnalyticsMessages.ANALYTICS_TIME_WF_CACHED.text,waterFallEndTime)
                     LogManager.log(AnalyticsMessages.ANALYTICS_TIME_WF_START.text,waterFallStartTime)

                     dateTimeManager.millisecondsToSeconds(
                         waterFallEndTime - waterFallStartTime
                     )
                 }
                 else -> 0.0
             }
    }

    // An unset (non-positive) timestamp falls back to the current time.
    @Synchronized
    private fun AtomicLong.extractAnalyticsValidTime(): Long{
        // Example: a counter that was never set (0 or negative) reads as now, so if both ends of a
        // difference are unset the difference is close to zero.
        return if(this.get() <= 0L) dateTimeManager.getTimeInMillis()
        else this.get()
    }


    private fun getWaterFallEndRequestTime(waterfall: String): Long {
        return when (waterfall) {
            "interstitial" -> analyticsRepository.getEndTimeWaterFallInter()
            "rewarded" -> analyticsRepository.getEndTimeWaterFallReward()
            "banner" -> analyticsRepository.getEndTimeWaterFallBanner()
            else -> dateTimeManager.getTimeInMillis()
        }
    }
    private fun getWaterFallStartRequestTime(waterfall: String): Long {
        return when (waterfall) {
            "interstitial" -> analyticsRepository.getRequestTimeWaterFallInter()
            "rewarded" -> analyticsRepository.getRequestTimeWaterFallReward()
            "banner" -> analyticsRepository.getRequestTimeWaterFallBanner()
            else -> dateTimeManager.getTimeInMillis()
        }
    }

    /**
     * Unknown keys give 0 here, while the two getters above give the current time.
     */
    private fun readSetUpWaterFallFailed(key : String): Long {
        return when(key){
            "interstitial"-> analyticsRepository.readSetUpWaterFallFailedInter()
            "rewarded"-> analyticsRepository.readSetUpWaterFallFailedReward()
            "banner"-> analyticsRepository.readSetUpWaterFallFailedBanner()
            else -> 0
        }
    }

    /**
     * Measures a failed waterfall as its recorded failure time minus its request time, in
     * milliseconds; for example, failure at 9000 and request at 4000 give 5000.
     */
    private fun createWaterFallFailedParams(waterfall: String): Long{
        val waterfallClosing = readSetUpWaterFallFailed(waterfall)
        val waterfallOpening = getWaterFallStartRequestTime(waterfall)
        LogManager.log(AnalyticsMessages.ANALYTICS_TIME_WF_START.text,waterfallOpening)
        LogManager.log(AnalyticsMessages.ANALYTICS_TIME_WF_FAILED.text,waterfallClosing)
        LogManager.log(AnalyticsMessages.ANALYTICS_TIME_WF_FAILED_MINUS_START.text,waterfallClosing - waterfallOpening)


        return waterfallClosing-waterfallOpening
    }


    private fun calculateBaseEventParamsTime(
        type: String,
        modelLineItem: LineItemNetworksModel
    ): Double {
        // Bid types measure from startTimeRequestBidInMillis and request types from
        // startTimeRequestLineItemInMillis, each against its own end counter; impression, click
        // and unknown types report 0.0.
        val result = when (type) {
            "bid_cache" ->
                dateTimeManager.millisecondsToSeconds(
                    modelLineItem.analytics.cachedTimeRequestBidInMillis.extractAnalyticsValidTime()
                            - modelLineItem.analytics.startTimeRequestBidInMillis.extractAnalyticsValidTime()
                )
            "bid_timeout" -> dateTimeManager.millisecondsToSeconds(
                modelLineItem.analytics.cachedTimeRequestBidTimeOutInMillis.extractAnalyticsValidTime()
                        - modelLineItem.analytics.startTimeRequestBidInMillis.extractAnalyticsValidTime()
            )
            "bid_fail" -> dateTimeManager.millisecondsToSeconds(
                modelLineItem.analytics.cachedTimeRequestBidFailInMillis.extractAnalyticsValidTime()
                        - modelLineItem.analytics.startTimeRequestBidInMillis.extractAnalyticsValidTime()
            )
            "request_fail" -> dateTimeManager.millisecondsToSeconds(
                modelLineItem.analytics.cachedTimeRequestFailInMillis.extractAnalyticsValidTime()
                        - modelLineItem.analytics.startTimeRequestLineItemInMillis.extractAnalyticsValidTime()
            )
            "request_cache" -> dateTimeManager.millisecondsToSeconds(
                modelLineItem.analytics.cachedTimeRequestInMillis.extractAnalyticsValidTime()
                        - modelLineItem.analytics.startTimeRequestLineItemInMillis.extractAnalyticsValidTime()
            )
            "request_timeout" -> dateTimeManager.millisecondsToSeconds(
                modelLineItem.analytics.cachedTimeRequestTimeOutInMillis.extractAnalyticsValidTime()
                        - modelLineItem.analytics.startTimeRequestLineItemInMillis.extractAnalyticsValidTime()
            )
            "impression" -> 0.0
            "click" -> 0.0
            else -> 0.0
        }
        // Example: a converted value of 2.7 becomes 2.0 and -1.7 becomes -1.0, since toLong rounds
        // toward zero.
        return stripTrailingNumber(result)
    }

    // Drops the fractional part of the value.
    private fun stripTrailingNumber(result : Double): Double{
        return result.toLong().toDouble()
    }

}
