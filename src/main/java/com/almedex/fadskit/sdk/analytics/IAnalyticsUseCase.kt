/*
 * Declares the analytics contract for the ad SDK. It has builders that return event parameter maps
 * for banner, interstitial and rewarded ads, and setters that record waterfall start, end and
 * failure times. It also has calls that save, aggregate and send analytics records. In
 * IAnalyticsUseCaseImpl, each builder gathers request ids, tags and connection names from a
 * repository and hands them to an event factory. saveAnalyticsEvent feeds a local store that the
 * send paths later drain.
 */
package com.almedex.fadskit.sdk.analytics

import com.almedex.fadskit.sdk.models.LineItemNetworksModel

interface IAnalyticsUseCase {
    /**
     * Returns the banner miss-click parameters when a line item's saved time for this key is
     * recent enough. Otherwise it returns an empty map.
     */
    fun createFadsEventMissClickParams(key: String): HashMap<String, String>
    fun fadsAdInitializationParams(state: String): HashMap<String, String>
    /**
     * Unlike the other builders, this one needs an explicit key and error text; its line item may
     * be null.
     */
    fun fadsEventApAssertError(
        key: String,
        modelLineItem: LineItemNetworksModel?,
        error: String
    ): HashMap<String, String>

    /**
     * The cached, click, impression and show builders need a line item; their placement may be
     * null. Only the timeout builders accept a null line item.
     */
    fun fadsEventBannerCachedData(modelLineItem: LineItemNetworksModel): HashMap<String, String>
    fun fadsEventBannerClickData(
        modelLineItem: LineItemNetworksModel,
        placement: String?
    ): HashMap<String, String>

    fun fadsEventBannerFailedData(): HashMap<String, String>
    fun fadsEventBannerImpressionData(
        modelLineItem: LineItemNetworksModel,
        placement: String?
    ): HashMap<String, String>

    fun fadsEventBannerRequestData(): HashMap<String, String>
    fun fadsEventBannerRequestTimeOut(
        modelLineItem: LineItemNetworksModel?,
        indexOfEventRequestTimeOut: Int
    ): HashMap<String, String>

    /**
     * In the implementation only the "interstitial" and "rewarded" keys resolve a user request id;
     * any other key leaves it empty.
     */
    fun fadsEventExpiredAdvertising(
        key: String,
        lineItemNetworksModel: LineItemNetworksModel,
        placement: String?
    ): HashMap<String, String>

    fun fadsEventInterCachedData(modelLineItem: LineItemNetworksModel): HashMap<String, String>
    fun fadsEventInterClickData(
        modelLineItem: LineItemNetworksModel,
        placement: String?
    ): HashMap<String, String>

    fun fadsEventInterFailedData(): HashMap<String, String>
    fun fadsEventInterFailedToShow(
        modelLineItem: LineItemNetworksModel,
        placement: String?
    ): HashMap<String, String>

    fun fadsEventInterImpressionData(
        modelLineItem: LineItemNetworksModel,
        placement: String?
    ): HashMap<String, String>

    fun fadsEventInterRequestData(): HashMap<String, String>
    fun fadsEventInterRequestTimeOut(
        modelLineItem: LineItemNetworksModel?,
        indexOfEventRequestTimeOut: Int
    ): HashMap<String, String>

    fun fadsEventLoadedInterShowData(
        modelLineItem: LineItemNetworksModel,
        placement: String?
    ): HashMap<String, String>

    fun fadsEventRewardRequestData(): HashMap<String, String>
    fun fadsEventRewardedCachedData(modelLineItem: LineItemNetworksModel): HashMap<String, String>
    fun fadsEventRewardedClickedData(
        modelLineItem: LineItemNetworksModel,
        placement: String?
    ): HashMap<String, String>

    fun fadsEventRewardedFailedData(): HashMap<String, String>
    fun fadsEventRewardedFailedToShow(
        modelLineItem: LineItemNetworksModel,
        placement: String?
    ): HashMap<String, String>

    fun fadsEventRewardedImpressionData(
        modelLineItem: LineItemNetworksModel,
        placement: String?
    ): HashMap<String, String>

    fun fadsEventRewardedRequestTimeOut(
        modelLineItem: LineItemNetworksModel?,
        indexOfEventRequestTimeOut: Int
    ): HashMap<String, String>

    fun fadsEventRewardedShouldReward(
        modelLineItem: LineItemNetworksModel,
        placement: String?
    ): HashMap<String, String>

    fun fadsEventRewardedShowData(
        modelLineItem: LineItemNetworksModel,
        placement: String?
    ): HashMap<String, String>

    /**
     * idNetwork is matched against a line item's liid in the ad model chosen by key. No match, or
     * an unknown key, yields an empty map.
     */
    fun fadsEventSkipCachedAd(
        key: String,
        idNetwork: Int,
        creativeId: String?
    ): HashMap<String, String>

    /**
     * Returns before the record is written, because the implementation copies the line item and
     * does the database work on a background thread.
     */
    fun saveAnalyticsEvent(
        waterfall: String,
        eventType: String,
        modelLineItem: LineItemNetworksModel?
    )

    /**
     * The outer key is the event key and the inner key is a line item id. Each maps to a time that
     * createFadsEventMissClickParams treats as milliseconds and subtracts from the current time.
     */
    fun saveMissClickEventsData(params: HashMap<String, HashMap<Int, Long>>)
    fun sendFadsEvent(event: String, values: HashMap<String, String>, service: Int)
    /**
     * In the implementation this runs on a background thread: it deletes sent records through the
     * repository, then resends whatever the repository reports as still in progress.
     */
    fun sentAllRecordWithStatusInProgress()
    fun setUpEndTimeWaterFallBanner(timeInMillis: Long)
    fun setUpEndTimeWaterFallInter(timeInMillis: Long)
    fun setUpEndTimeWaterFallReward(timeInMillis: Long)
    fun setUpStartRequestTimeWaterFallBanner(timeInMillis: Long)
    fun setUpStartRequestTimeWaterFallInter(timeInMillis: Long)
    fun setUpStartRequestTimeWaterFallReward(timeInMillis: Long)
    /**
     * key must be "rewarded", "interstitial" or "banner"; any other key is ignored without error.
     */
    fun setUpWaterFallFailed(key: String, timeInMillis: Long)
}
