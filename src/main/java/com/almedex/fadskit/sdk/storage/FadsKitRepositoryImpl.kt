/*
 * Implements FadsKitRepository as a delegating layer that holds no state beyond its four
 * constructor dependencies. Loading states, models, tags, sorted network deques and background
 * status go to the cache. Keyed booleans, ints, strings and the unique id go to the system
 * storage. Listener registration and enabled or visibility state go to the observable manager. The
 * service locator, config parser, expiry defaults, adapter factory and logger are reached
 * statically. A few methods combine sources: the tablet and log checks OR a cache or settings flag
 * with a stored boolean, and the enable methods write both the config model and the observable
 * manager.
 */
package com.almedex.fadskit.sdk.storage

import com.almedex.fadskit.sdk.ads.BaseFadsNetworksConfigParser
import com.almedex.fadskit.sdk.ads.DefaultConfigForExpiredAdNetworks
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
import com.almedex.fadskit.sdk.factories.FadsCustomEventBannerAdapterFactory
import com.almedex.fadskit.sdk.injection.FadsKitServiceLocator
import com.almedex.fadskit.sdk.interstitial.InterstitialLoadingState
import com.almedex.fadskit.sdk.logs.LogManager
import com.almedex.fadskit.sdk.logs.LogMessages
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

/**
 * The dateTimeManager and observableManager passed in here are returned unchanged by their
 * accessor methods, so every caller shares these same instances.
 */
class FadsKitRepositoryImpl(
    private val dateTimeManager: DateTimeManager,
    private val systemStorage: SystemStorage,
    private val fadsKitCache: FadsKitCache,
    private val observableManager: ObservableManager,
) : FadsKitRepository {

    /**
     * Returns the cache's config model itself, and the enable methods below change flags on this
     * same object.
     */
    override fun configModel(): ConfigModel = fadsKitCache.configModel

    override fun getBannerLoadingState(): LoadingState = fadsKitCache.bannerLoadingState()

    /**
     * Only the cache is written here. This method makes no observable manager call, and the
     * interstitial and rewarded setters below follow the same pattern.
     */
    override fun setBannerLoadingState(state: LoadingState) {
        fadsKitCache.bannerLoadingState(state)
    }

    override fun getInterstitialLoadingState(): InterstitialLoadingState =
        fadsKitCache.interstitialLoadingState()

    override fun setInterstitialLoadingState(state: InterstitialLoadingState) {
        fadsKitCache.setInterstitialLoadingState(state)
    }

    override fun getRewardedLoadingState(): RewardedLoadingState =
        fadsKitCache.getRewardedLoadingState()

    override fun setRewardedLoadingState(state: RewardedLoadingState) {
        fadsKitCache.setRewardedLoadingState(state)
    }

    /**
     * The subscribe and unsubscribe methods pass listeners unchanged to the observable manager, so
     * duplicate or unknown listeners are handled there.
     */
    override fun subscribeBannerLoadingState(listener: BannerLoadingStateListener) {
        observableManager.subscribeBannerState(listener)
    }

    override fun unsubscribeBannerLoadingState(listener: BannerLoadingStateListener) {
        observableManager.unsubscribeBannerState(listener)
    }

    override fun subscribeBannerEnabledState(listener: BannerEnabledStateListener) {
        observableManager.subscribeBannerEnabledState(listener)
    }

    override fun subscribeInterstitialState(listener: InterstitialEnabledStateListener) {
        observableManager.subscribeInterstitialState(listener)
    }

    override fun unsubscribeInterstitialState(listener: InterstitialEnabledStateListener) {
        observableManager.unsubscribeInterstitialState(listener)
    }

    override fun subscribeInterstitialLoadingState(listener: InterstitialLoadingsStateListener) {
        observableManager.subscribeInterstitialLoadingState(listener)
    }

    override fun unsubscribeInterstitialLoadingState(listener: InterstitialLoadingsStateListener) {
        observableManager.unsubscribeInterstitialLoadingState(listener)
    }

    override fun subscribeRewardedState(listener: RewardedEnabledStateListener) {
        observableManager.subscribeRewardedState(listener)
    }

    override fun unsubscribeRewardedState(listener: RewardedEnabledStateListener) {
        observableManager.unsubscribeRewardedState(listener)
    }

    override fun subscribeRewardedLoadingState(listener: RewardedLoadingsStateListener) {
        observableManager.subscribeRewardedLoadingState(listener)
    }

    override fun unsubscribeRewardedLoadingState(listener: RewardedLoadingsStateListener) {
        observableManager.unsubscribeRewardedLoadingState(listener)
    }

    /**
     * Only this method and fullAdVisibilityStateChanged are synchronized, both on this repository
     * instance. A subscription and a visibility change therefore never run at the same time.
     */
    @Synchronized
    override fun subscribeFullAdVisibilityStateListener(listener: FullAdStateVisibility) {
        observableManager.subscribeFullAdVisibilityStateListener(listener)
    }

    @Synchronized
    override fun fullAdVisibilityStateChanged(clicked: Boolean) {
        observableManager.fullAdVisibilityState = clicked
    }

    override fun getBannerModel(): BannerModel? = fadsKitCache.bannerModel

    override fun getInterstitialModel(): InterstitialModel? = fadsKitCache.interstitialModel

    override fun getRewardedModel(): RewardedModel? = fadsKitCache.rewardedModel

    /**
     * A null model is forwarded to the cache as is, so the matching getter may then return null.
     */
    override fun setBannerMaxNetworksModel(modelLineItem: LineItemNetworksModel?) {
        fadsKitCache.setBannerMaxNetworksModel(modelLineItem)
    }

    override fun getBannerMaxNetworksModel(): LineItemNetworksModel? =
        fadsKitCache.getBannerMaxNetworksModel()

    override fun setInterstitialMaxNetworksModel(modelLineItem: LineItemNetworksModel?) {
        fadsKitCache.setInterstitialMaxNetworksModel(modelLineItem)
    }

    override fun getInterstitialMaxNetworksModel(): LineItemNetworksModel? =
        fadsKitCache.getInterstitialMaxNetworksModel()

    override fun setRewardedMaxNetworksModel(modelLineItem: LineItemNetworksModel?) {
        fadsKitCache.setRewardedMaxNetworksModel(modelLineItem)
    }

    override fun getRewardedMaxNetworksModel(): LineItemNetworksModel? =
        fadsKitCache.getRewardedMaxNetworksModel()

    /**
     * Returns true if either the stored KEY_IS_TABLET boolean or the cache flag is true. Because
     * || short-circuits, the cache is not asked when the stored value is true. For example, stored
     * false and cache true gives true.
     */
    override fun isTablet(): Boolean {
        return getBoolean(KEY_IS_TABLET) || fadsKitCache.isFAdsKitSetPad()
    }

    override fun getInt(key: String): Int = systemStorage.getInt(key)

    /**
     * Reads the delegate fresh on each call and returns null when
     * FadsKitServiceLocator.serviceLocator is null.
     */
    override fun fadsKitDelegate(): FAdsKitListener? =
        FadsKitServiceLocator.serviceLocator?.fAdsKitSetDelegate()

    override fun fAdsKitBannerEnable(enable: Boolean) {
        // The config flag is set before the manager's state, so both hold the same value once the
        // call returns. For example, passing false turns the config flag off and sets
        // bannerEnabledState to false.
        fadsKitCache.configModel.fAdsKitBannerEnable.set(enable)
        observableManager.bannerEnabledState = enable
    }

    override fun fAdsKitInterstitialEnable(enable: Boolean) {
        fadsKitCache.configModel.fAdsKitInterstitialEnable.set(enable)
        observableManager.interstitialEnableState = enable
    }

    override fun fAdsKitRewardedEnable(enable: Boolean) {
        fadsKitCache.configModel.fAdsKitRewardedEnable.set(enable)
        observableManager.rewardedEnableState = enable
    }

    override fun dateTimeManager(): DateTimeManager = dateTimeManager

    override fun observableManager(): ObservableManager = observableManager

    override fun getUniqueID(): String? = systemStorage.getUniqueID()

    override fun getObjectActivity(): ObjectActivity {
        // Builds a new ObjectActivity on every call. When the service locator is absent, the
        // wrapper is non-null but wraps a null activity.
        return ObjectActivity(FadsKitServiceLocator.serviceLocator?.activity)
    }

    override fun getFadsSettings(): FadsSettings? = fadsKitCache.fadsSettings

    /**
     * Caches the tag first and then logs it. A null tag is passed to the log call as is, and the
     * interstitial and rewarded tag stores do the same.
     */
    override fun setUpBannerTag(tag: String?) {
        fadsKitCache.setUpBannerTag(tag)
        LogManager.log(LogMessages.BANNER_SET_UP_TAG.text, tag)
    }

    override fun isLogEnabled(): Boolean {
        // A null settings object or a null logEnable falls back to false, but the stored
        // KEY_IS_LOGS_ENABLED flag can still turn logging on. For example, settings null and
        // stored true returns true.
        val isLogEnabled = fadsKitCache.fadsSettings?.logEnable?.get() ?: false
        return isLogEnabled || getBoolean(KEY_IS_LOGS_ENABLED)
    }

    /**
     * The interstitial, rewarded and banner lookups call the same parser method with the same
     * argument, so for one name all three return the same result.
     */
    override fun getInterstitialClassNameByNetworkType(className: String): NetworksDataNames? =
        BaseFadsNetworksConfigParser.getAdapterConfigClassNameByNetworkType(className)

    override fun storeInterstitialTag(tag: String?) {
        fadsKitCache.storeInterstitialTag(tag)
        LogManager.log(LogMessages.INTERSTITIAL_SET_UP_TAG.text, tag)
    }

    /**
     * Looks up the delay in DefaultConfigForExpiredAdNetworks by network name, not in the cache or
     * storage.
     */
    override fun getExpiredDelayByNetworkType(network: String): Double =
        DefaultConfigForExpiredAdNetworks.getDelay(network)

    override fun getRewardedClassNameByNetworkType(className: String): NetworksDataNames? =
        BaseFadsNetworksConfigParser.getAdapterConfigClassNameByNetworkType(className)

    override fun storeRewardTag(tag: String?) {
        fadsKitCache.storeRewardTag(tag)
        LogManager.log(LogMessages.REWARDED_SET_UP_TAG.text, tag)
    }

    override fun saveBoolean(key: String, value: Boolean) {
        systemStorage.saveBoolean(key, value)
    }

    /**
     * Writes onto the cached interstitial model. When that model is null, the safe call skips the
     * write and the placement is dropped.
     */
    override fun storeInterPlacement(placement: String?) {
        getInterstitialModel()?.interPlacement = placement
    }

    override fun storeRewardPlacement(placement: String?) {
        getRewardedModel()?.rewardPlacement = placement
    }

    override fun saveString(key: String, value: String) {
        systemStorage.putString(key, value)
    }

    override fun getBoolean(key: String): Boolean = systemStorage.getBoolean(key)

    override fun fadsKitSetUserIdFromClient(userId: String?) {
        fadsKitCache.fadsKitSetUserIdFromClient(userId)
    }

    override fun getFadsKitSetUserIdFromClient(): String? =
        fadsKitCache.getFadsKitSetUserIdFromClient()

    override fun saveAbGroupName(abGroupName: String?) {
        fadsKitCache.saveAbGroupName(abGroupName)
    }

    override fun saveInt(key: String, value: Int) {
        systemStorage.saveInt(key, value)
    }

    /**
     * The new value is the stored value plus one, so a stored 7 becomes 8. At Int.MAX_VALUE the
     * sum wraps to Int.MIN_VALUE under Kotlin Int arithmetic. The interstitial and rewarded
     * counters below work the same way.
     */
    override fun incrementBannerUserRequestId() {
        systemStorage.saveInt(
            KEY_BANNER_USER_REQUEST_ID,
            systemStorage.getInt(KEY_BANNER_USER_REQUEST_ID) + 1
        )
    }

    override fun incrementInterstitialUserRequestId() {
        systemStorage.saveInt(
            KEY_INTER_USER_REQUEST_ID,
            systemStorage.getInt(KEY_INTER_USER_REQUEST_ID) + 1
        )
    }

    override fun incrementRewardedUserRequestId() {
        systemStorage.saveInt(
            KEY_REWARDED_USER_REQUEST_ID,
            systemStorage.getInt(KEY_REWARDED_USER_REQUEST_ID) + 1
        )
    }

    override fun sortedNetworkModelsBanner(): LinkedBlockingDeque<LineItemNetworksModel> =
        fadsKitCache.sortedNetworkModelsBanner()

    override fun sortedNetworkModelsReward(): LinkedBlockingDeque<LineItemNetworksModel> =
        fadsKitCache.sortedNetworkModelsReward()

    override fun sortedNetworkModelsInter(): LinkedBlockingDeque<LineItemNetworksModel> =
        fadsKitCache.sortedNetworkModelsInter()

    override fun writeSortedNetworkModelInter(models: LineItemNetworksModel) {
        fadsKitCache.writeSortedNetworkModelInter(models)
    }

    override fun writeSortedNetworkModelBanner(models: LineItemNetworksModel) {
        fadsKitCache.writeSortedNetworkModelBanner(models)
    }

    override fun writeSortedNetworkModelReward(models: LineItemNetworksModel) {
        fadsKitCache.writeSortedNetworkModelReward(models)
    }

    /**
     * Declared as MutableList, narrowing the interface's List return type, so code typed to this
     * class receives a MutableList.
     */
    override fun readBannerCachedNetworks(): MutableList<LineItemNetworksModel> =
        fadsKitCache.readBannerCachedNetworks()

    override fun clearBannerCachedNetworks() {
        fadsKitCache.clearBannerCachedNetworks()
    }

    override fun storeBannerCachedNetworks(lineItemNetworksModel: LineItemNetworksModel) {
        fadsKitCache.storeBannerCachedNetworks(lineItemNetworksModel)
    }

    override fun readBannerTag(): String? = fadsKitCache.readBannerTag()

    override fun getBannerClassNameByNetworkType(className: String): NetworksDataNames? =
        BaseFadsNetworksConfigParser.getAdapterConfigClassNameByNetworkType(className)

    /**
     * Passes all four arguments unchanged to FadsCustomEventBannerAdapterFactory and returns a
     * null result to the caller as is.
     */
    override fun createBannerAdapter(
        className: String,
        localExtras: Map<String, Any>,
        serverExtras: Map<String, String>,
        taskExecutor: TaskExecutor
    ): FadsCustomEventBannerAdapter? =
        FadsCustomEventBannerAdapterFactory.create(
            className,
            localExtras,
            serverExtras,
            taskExecutor
        )

    override fun storeBannerMissClickParams(params: Map<String, String>) {
        fadsKitCache.storeBannerMissClickParams(params)
    }

    /**
     * Setter overload that records the background flag in the cache. The no-argument overload at
     * the end of the class reads it back.
     */
    override fun isApplicationBackground(isApplicationBackground: Boolean) {
        fadsKitCache.isApplicationBackground(isApplicationBackground)
    }

    /**
     * Follows the same pattern as the interstitial and rewarded placement stores: nothing is
     * written when no banner model is cached.
     */
    override fun storeBannerPlacement(placement: String?) {
        getBannerModel()?.bannerPlacement = placement
    }

    override fun isApplicationBackground(): Boolean = fadsKitCache.isApplicationBackground()
}
