/*
 * Declares the single access point that the ad SDK's banner, interstitial and rewarded code uses
 * for shared state, listener registration, key-value settings and adapter lookup.
 * FadsKitRepositoryImpl carries it out by forwarding loading states, models, tags and sorted
 * network deques to a cache, keyed values and counters to a key-value storage, and subscriptions
 * to an observable manager. Many members come in per-format triples, so a change to one format
 * usually needs matching changes for the other two and in the implementation.
 */
package com.almedex.fadskit.sdk.storage

import com.almedex.fadskit.sdk.api.FAdsKitListener
import com.almedex.fadskit.sdk.banner.FadsCustomEventBannerAdapter
import com.almedex.fadskit.sdk.common.BannerEnabledStateListener
import com.almedex.fadskit.sdk.common.BannerLoadingStateListener
import com.almedex.fadskit.sdk.common.FullAdStateVisibility
import com.almedex.fadskit.sdk.common.InterstitialEnabledStateListener
import com.almedex.fadskit.sdk.common.InterstitialLoadingsStateListener
import com.almedex.fadskit.sdk.common.ObservableManager
import com.almedex.fadskit.sdk.common.RewardedEnabledStateListener
import com.almedex.fadskit.sdk.common.RewardedLoadingsStateListener
import com.almedex.fadskit.sdk.common.TaskExecutor
import com.almedex.fadskit.sdk.common.system.DateTimeManager
import com.almedex.fadskit.sdk.common.system.ObjectActivity
import com.almedex.fadskit.sdk.interstitial.InterstitialLoadingState
import com.almedex.fadskit.sdk.models.BannerModel
import com.almedex.fadskit.sdk.models.ConfigModel
import com.almedex.fadskit.sdk.models.FadsSettings
import com.almedex.fadskit.sdk.models.InterstitialModel
import com.almedex.fadskit.sdk.models.LineItemNetworksModel
import com.almedex.fadskit.sdk.models.LoadingState
import com.almedex.fadskit.sdk.models.NetworksDataNames
import com.almedex.fadskit.sdk.models.RewardedModel
import com.almedex.fadskit.sdk.rewardedvideo.RewardedLoadingState
import java.util.concurrent.LinkedBlockingDeque

interface FadsKitRepository {
    fun configModel(): ConfigModel
    /**
     * In the implementation, each loading-state getter and setter goes to the cache only.
     * Subscribing below is a separate path through the observable manager.
     */
    fun getBannerLoadingState(): LoadingState
    fun setBannerLoadingState(state: LoadingState)
    fun getInterstitialLoadingState(): InterstitialLoadingState
    fun setInterstitialLoadingState(state: InterstitialLoadingState)
    fun getRewardedLoadingState(): RewardedLoadingState
    fun setRewardedLoadingState(state: RewardedLoadingState)
    fun subscribeBannerLoadingState(listener: BannerLoadingStateListener)
    fun unsubscribeBannerLoadingState(listener: BannerLoadingStateListener)
    fun subscribeBannerEnabledState(listener: BannerEnabledStateListener)
    fun subscribeInterstitialState(listener: InterstitialEnabledStateListener)
    fun unsubscribeInterstitialState(listener: InterstitialEnabledStateListener)
    fun subscribeInterstitialLoadingState(listener: InterstitialLoadingsStateListener)
    fun unsubscribeInterstitialLoadingState(listener: InterstitialLoadingsStateListener)
    fun subscribeRewardedState(listener: RewardedEnabledStateListener)
    fun unsubscribeRewardedState(listener: RewardedEnabledStateListener)
    fun subscribeRewardedLoadingState(listener: RewardedLoadingsStateListener)
    fun unsubscribeRewardedLoadingState(listener: RewardedLoadingsStateListener)
    fun subscribeFullAdVisibilityStateListener(listener: FullAdStateVisibility)
    /**
     * The implementation stores this flag as the observable manager's full-ad visibility state,
     * under the same instance lock as the subscribe call above.
     */
    fun fullAdVisibilityStateChanged(clicked: Boolean)
    fun getBannerModel(): BannerModel?
    fun getInterstitialModel(): InterstitialModel?
    fun getRewardedModel(): RewardedModel?
    fun setBannerMaxNetworksModel(modelLineItem: LineItemNetworksModel?)
    /**
     * May return null, because the matching setter accepts and stores null.
     */
    fun getBannerMaxNetworksModel(): LineItemNetworksModel?
    fun setInterstitialMaxNetworksModel(modelLineItem: LineItemNetworksModel?)
    fun getInterstitialMaxNetworksModel(): LineItemNetworksModel?
    fun setRewardedMaxNetworksModel(modelLineItem: LineItemNetworksModel?)
    fun getRewardedMaxNetworksModel(): LineItemNetworksModel?
    fun isTablet(): Boolean
    /**
     * Raw key-value access. The PreferenceData constants are the keys this package uses, including
     * the request id counters and the tablet and log flags.
     */
    fun getInt(key: String): Int
    /**
     * Returns null whenever the service locator is not set up, so callers must handle a missing
     * delegate.
     */
    fun fadsKitDelegate(): FAdsKitListener?
    fun fAdsKitBannerEnable(enable: Boolean)
    /**
     * Each enable call in the implementation writes both the config model's flag and the
     * observable manager's matching enabled state.
     */
    fun fAdsKitInterstitialEnable(enable: Boolean)
    fun fAdsKitRewardedEnable(enable: Boolean)
    fun dateTimeManager(): DateTimeManager
    fun observableManager(): ObservableManager
    fun getUniqueID(): String?
    fun getObjectActivity(): ObjectActivity
    fun getFadsSettings(): FadsSettings?
    fun setUpBannerTag(tag: String?)
    fun isLogEnabled(): Boolean
    /**
     * The interstitial, rewarded and banner class lookups all go through one parser call in the
     * implementation, so for one name they give the same, possibly null, result.
     */
    fun getInterstitialClassNameByNetworkType(className: String): NetworksDataNames?
    fun storeInterstitialTag(tag: String?)
    fun getExpiredDelayByNetworkType(network: String): Double
    fun getRewardedClassNameByNetworkType(className: String): NetworksDataNames?
    fun storeRewardTag(tag: String?)
    fun saveBoolean(key: String, value: Boolean)
    fun storeInterPlacement(placement: String?)
    fun storeRewardPlacement(placement: String?)
    fun saveString(key: String, value: String)
    fun getBoolean(key: String): Boolean
    fun fadsKitSetUserIdFromClient(userId: String?)
    fun getFadsKitSetUserIdFromClient(): String?
    fun saveAbGroupName(abGroupName: String?)
    fun saveInt(key: String, value: Int)
    /**
     * Each increment reads the stored counter, adds one and saves it back, so a stored 4 becomes
     * 5.
     */
    fun incrementBannerUserRequestId()
    fun incrementInterstitialUserRequestId()
    fun incrementRewardedUserRequestId()
    fun sortedNetworkModelsBanner(): LinkedBlockingDeque<LineItemNetworksModel>
    fun sortedNetworkModelsReward(): LinkedBlockingDeque<LineItemNetworksModel>
    fun sortedNetworkModelsInter(): LinkedBlockingDeque<LineItemNetworksModel>
    fun writeSortedNetworkModelInter(models: LineItemNetworksModel)
    fun writeSortedNetworkModelBanner(models: LineItemNetworksModel)
    fun writeSortedNetworkModelReward(models: LineItemNetworksModel)
    /**
     * This banner-only network cache is declared as a List here, while the implementation returns
     * a MutableList.
     */
    fun readBannerCachedNetworks(): List<LineItemNetworksModel>
    fun clearBannerCachedNetworks()
    fun storeBannerCachedNetworks(lineItemNetworksModel: LineItemNetworksModel)
    fun readBannerTag(): String?
    fun getBannerClassNameByNetworkType(className: String): NetworksDataNames?
    fun createBannerAdapter(
        className: String,
        localExtras: Map<String, Any>,
        serverExtras: Map<String, String>,
        taskExecutor: TaskExecutor
    ): FadsCustomEventBannerAdapter?
    fun storeBannerMissClickParams(params: Map<String, String>)
    /**
     * Overloaded pair: the Boolean version records the background state and the no-argument
     * version reads it back, both through the cache.
     */
    fun isApplicationBackground(isApplicationBackground: Boolean)
    fun storeBannerPlacement(placement: String?)
    fun isApplicationBackground(): Boolean
}
