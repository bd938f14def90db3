/*
 * Holds in memory the SDK state shared across ad formats: settings, the config JSON and its date,
 * per-format models and loading states, and the chosen line item per format. It also holds sorted
 * network deques, waterfall timestamps, miss-click data, tags and ids. Most accessors are
 * synchronized on the cache instance, while tags, timestamps and the background and tablet flags
 * rely on @Volatile or atomics instead. Collection getters hand out the live collection, so
 * callers that change it change the cache. clear() resets only the config, settings and models.
 */
package com.almedex.fadskit.sdk.storage

import com.almedex.fadskit.sdk.common.getValueOrDefault
import com.almedex.fadskit.sdk.interstitial.InterstitialLoadingState
import com.almedex.fadskit.sdk.models.BannerModel
import com.almedex.fadskit.sdk.models.ConfigModel
import com.almedex.fadskit.sdk.models.FadsSettings
import com.almedex.fadskit.sdk.models.InterstitialModel
import com.almedex.fadskit.sdk.models.LineItemNetworksModel
import com.almedex.fadskit.sdk.models.LoadingState
import com.almedex.fadskit.sdk.models.RewardedModel
import com.almedex.fadskit.sdk.rewardedvideo.RewardedLoadingState
import org.json.JSONObject
import java.util.Calendar
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

class FadsKitCache {

  /**
   * Outside its initial value, only clear() replaces this, with a fresh FadsSettings.
   */
  @Volatile
  @get:Synchronized
  var fadsSettings: FadsSettings = FadsSettings()
    private set

  /**
   * Never reassigned, so every caller shares one ConfigModel for the life of the cache, including
   * after clear().
   */
  @get:Synchronized
  val configModel: ConfigModel = ConfigModel()

  @Volatile
  @get:Synchronized
  var bannerModel: BannerModel? = null
    private set

  @Volatile
  @get:Synchronized
  var interstitialModel: InterstitialModel? = null
    private set

  /**
   * Null until initializeCacheModelRewardedModel() or clear() runs, so readers must handle null
   * before either call.
   */
  @Volatile
  @get:Synchronized
  var rewardedModel: RewardedModel? = null
    private set

  @Volatile
  private var abGroupName: String? = null

  @Volatile
  private var configFile: JSONObject? = null

  @Volatile
  private var expiredConfigDate: Calendar? = null

  /**
   * Maps a string key to per-key Int-to-Long entries. The outer map is concurrent, but the inner
   * maps are plain HashMaps shared with callers.
   */
  private val savedMissClickedTimeMap = ConcurrentHashMap<String, HashMap<Int, Long>>()

  /**
   * Copy-on-write, so iterating callers see a snapshot even while another thread adds entries.
   */
  private val bannerCachedLineItemNetworksList = CopyOnWriteArrayList<LineItemNetworksModel>()

  @Volatile
  private var bannerMaxLineItemNetworksModel: LineItemNetworksModel? = null

  @Volatile
  private var interstitialMaxLineItemNetworksModel: LineItemNetworksModel? = null

  @Volatile
  private var rewardedMaxLineItemNetworksModel: LineItemNetworksModel? = null

  @Volatile
  private var advertisingIdClient: String = ""

  @Volatile
  private var fadsKitSetUserIdFromClient: String? = null

  @Volatile
  private var bannerTag: String? = null
  @Volatile
  private var interstitialTag: String? = null
  @Volatile
  private var rewardedTag: String? = null
  @Volatile
  private var storeBannerMissClickParams: Map<String, String> = emptyMap()

  @Volatile
  private var bannerLoadingState: LoadingState = LoadingState.NONE
  @Volatile
  private var interstitialLoadingState: InterstitialLoadingState = InterstitialLoadingState.NONE
  @Volatile
  private var rewardedLoadingState: RewardedLoadingState = RewardedLoadingState.NONE

  private val isApplicationBackground = AtomicBoolean(false)
  /**
   * Filled through addLast in call order; no method here removes entries, so callers drain or
   * clear them through the returned deque.
   */
  private val sortedNetworksModelBanner = LinkedBlockingDeque<LineItemNetworksModel>()
  private val sortedNetworksModelInter = LinkedBlockingDeque<LineItemNetworksModel>()
  private val sortedNetworksModelReward = LinkedBlockingDeque<LineItemNetworksModel>()

  private val startRequestTimeWaterFallBanner = AtomicLong()
  private val startRequestTimeWaterFallInter = AtomicLong()
  private val startRequestTimeWaterFallReward = AtomicLong()

  private val endTimeWaterFallBanner = AtomicLong()
  private val endTimeWaterFallInter = AtomicLong()
  private val endTimeWaterFallReward = AtomicLong()

  /**
   * These hold whatever Long the matching setUpWaterFallFailed* setter receives; the parameter is
   * named requestTimeInMs.
   */
  private val setUpWaterFallFailedBanner = AtomicLong()
  private val setUpWaterFallFailedInter = AtomicLong()
  private val setUpWaterFallFailedReward = AtomicLong()

  private val isTablet = AtomicBoolean(false)

  /** Cache cleanup: [configFile], [fadsSettings]. And other values by default */
  @Synchronized
  fun clear() {
    // Models become fresh instances rather than null, so after clear() their getters are non-null.
    // Loading states, deques, cached lists, miss-click data, tags, timestamps and ids keep their
    // values.
    configFile = null
    expiredConfigDate = null
    fadsSettings = FadsSettings()

    bannerModel = BannerModel()
    interstitialModel = InterstitialModel()
    rewardedModel = RewardedModel()
  }

  @Synchronized
  fun bannerLoadingState(): LoadingState = bannerLoadingState

  @Synchronized
  fun bannerLoadingState(state: LoadingState) {
    bannerLoadingState = state
  }

  @Synchronized
  fun getRewardedLoadingState(): RewardedLoadingState = rewardedLoadingState

  @Synchronized
  fun setRewardedLoadingState(state: RewardedLoadingState) {
    rewardedLoadingState = state
  }

  @Synchronized
  fun interstitialLoadingState(): InterstitialLoadingState = interstitialLoadingState

  @Synchronized
  fun setInterstitialLoadingState(state: InterstitialLoadingState) {
    interstitialLoadingState = state
  }

  @Synchronized
  fun initializeCacheModelBannerModel() {
    bannerModel = BannerModel()
  }

  @Synchronized
  fun initializeCacheModelRewardedModel() {
    rewardedModel = RewardedModel()
  }

  @Synchronized
  fun initializeCacheModelInterstitialModel() {
    interstitialModel = InterstitialModel()
  }

  @Synchronized
  fun saveAbGroupName(abGroup: String?) {
    abGroupName = abGroup
  }

  @Synchronized
  fun aAbGroupName(): String? = abGroupName

  @Synchronized
  fun setConfig(data: JSONObject?) {
    this.configFile = data
  }

  @Synchronized
  fun readConfig() = configFile

  @Synchronized
  fun setConfigDate(date: Calendar) {
    this.expiredConfigDate = date
  }

  @Synchronized
  fun getConfigDate() = expiredConfigDate

  @Synchronized
  fun readBannerCachedNetworks(): CopyOnWriteArrayList<LineItemNetworksModel> {
    // Returns the live list, so the lock guards only this read and not later changes by the
    // caller.
    return bannerCachedLineItemNetworksList
  }

  @Synchronized
  fun clearBannerCachedNetworks() {
    bannerCachedLineItemNetworksList.clear()
  }

  @Synchronized
  fun storeBannerCachedNetworks(bannerCachedLineItemNetworks: LineItemNetworksModel) {
    bannerCachedLineItemNetworksList.add(bannerCachedLineItemNetworks)
  }

  @Synchronized
  fun saveMissClickEventsData(params: HashMap<String, HashMap<Int, Long>>) {
    // putAll replaces the inner map for any existing key rather than merging: storing {"a": {1:5}}
    // over {"a": {2:7}} leaves only {1:5}.
    savedMissClickedTimeMap.putAll(params)
  }

  @Synchronized
  fun readMissClickEventsData(key: String): HashMap<Int, Long>? {
    // Passes a new empty map as the default to getValueOrDefault, so each lookup of an absent key
    // builds a fresh map.
    return savedMissClickedTimeMap.getValueOrDefault(key, hashMapOf())
  }

  @Synchronized
  fun removeEventTime(key: String) {
    // Drops the whole inner map for the key; a missing key is a no-op.
    savedMissClickedTimeMap.remove(key)
  }

  @Synchronized
  fun setInterstitialMaxNetworksModel(modelLineItem: LineItemNetworksModel?) {
    this.interstitialMaxLineItemNetworksModel = modelLineItem
  }

  @Synchronized
  fun getInterstitialMaxNetworksModel() = interstitialMaxLineItemNetworksModel

  @Synchronized
  fun setRewardedMaxNetworksModel(modelLineItem: LineItemNetworksModel?) {
    this.rewardedMaxLineItemNetworksModel = modelLineItem
  }

  @Synchronized
  fun getRewardedMaxNetworksModel() = rewardedMaxLineItemNetworksModel

  @Synchronized
  fun setBannerMaxNetworksModel(modelLineItem: LineItemNetworksModel?) {
    this.bannerMaxLineItemNetworksModel = modelLineItem
  }

  @Synchronized
  fun getBannerMaxNetworksModel() = bannerMaxLineItemNetworksModel

  @Synchronized
  fun writeAdvertisingIdClient(advertisingIdClient: String) {
    this.advertisingIdClient = advertisingIdClient
  }

  @Synchronized
  fun readAdvertisingIdClient() = advertisingIdClient

  @Synchronized
  fun fadsKitSetUserIdFromClient(userId: String?) {
    this.fadsKitSetUserIdFromClient = userId
  }

  @Synchronized
  fun getFadsKitSetUserIdFromClient(): String? = fadsKitSetUserIdFromClient

  fun setUpBannerTag(tag: String?) {
    this.bannerTag = tag
  }

  fun readBannerTag() = bannerTag

  fun storeInterstitialTag(tag: String?) {
    this.interstitialTag = tag
  }

  fun readInterstitialTag() = interstitialTag

  fun storeRewardTag(tag: String?) {
    this.rewardedTag = tag
  }

  fun readRewardedTag() = rewardedTag

  @Synchronized
  fun storeBannerMissClickParams(params: Map<String, String>) {
    this.storeBannerMissClickParams = params
  }

  /**
   * The overload with an argument writes the flag and the one without reads it; both go through
   * the AtomicBoolean, without the instance lock.
   */
  fun isApplicationBackground(applicationBackground: Boolean) {
    this.isApplicationBackground.set(applicationBackground)
  }

  fun isApplicationBackground() = isApplicationBackground.get()

  @Synchronized
  fun writeSortedNetworkModelBanner(models: LineItemNetworksModel) {
    sortedNetworksModelBanner.addLast(models)
  }

  @Synchronized
  fun writeSortedNetworkModelInter(models: LineItemNetworksModel) {
    sortedNetworksModelInter.addLast(models)
  }

  @Synchronized
  fun writeSortedNetworkModelReward(models: LineItemNetworksModel) {
    sortedNetworksModelReward.addLast(models)
  }

  /**
   * Returns the live deque, so removals by the caller change the cached order.
   */
  @Synchronized
  fun sortedNetworkModelsBanner(): LinkedBlockingDeque<LineItemNetworksModel> {
    return sortedNetworksModelBanner
  }

  @Synchronized
  fun sortedNetworkModelsInter(): LinkedBlockingDeque<LineItemNetworksModel> {
    return sortedNetworksModelInter
  }

  @Synchronized
  fun sortedNetworkModelsReward(): LinkedBlockingDeque<LineItemNetworksModel> {
    return sortedNetworksModelReward
  }

  /**
   * Each timestamp is a separate AtomicLong with no lock, so no method updates a start, end and
   * failure value together.
   */
  fun setUpStartRequestTimeWaterFallBanner(requestTimeInMs: Long) {
    this.startRequestTimeWaterFallBanner.set(requestTimeInMs)
  }

  fun setUpStartRequestTimeWaterFallInter(requestTimeInMs: Long) {
    this.startRequestTimeWaterFallInter.set(requestTimeInMs)
  }

  fun setUpStartRequestTimeWaterFallReward(requestTimeInMs: Long) {
    this.startRequestTimeWaterFallReward.set(requestTimeInMs)
  }

  fun setUpEndTimeWaterFallBanner(requestTimeInMs: Long) {
    this.endTimeWaterFallBanner.set(requestTimeInMs)
  }

  fun setUpEndTimeWaterFallInter(requestTimeInMs: Long) {
    this.endTimeWaterFallInter.set(requestTimeInMs)
  }

  fun setUpEndTimeWaterFallReward(requestTimeInMs: Long) {
    this.endTimeWaterFallReward.set(requestTimeInMs)
  }

  fun setUpWaterFallFailedBanner(requestTimeInMs: Long) {
    this.setUpWaterFallFailedBanner.set(requestTimeInMs)
  }

  fun setUpWaterFallFailedInter(requestTimeInMs: Long) {
    this.setUpWaterFallFailedInter.set(requestTimeInMs)
  }

  fun setUpWaterFallFailedReward(requestTimeInMs: Long) {
    this.setUpWaterFallFailedReward.set(requestTimeInMs)
  }

  fun readSetUpWaterFallFailedBanner(): Long {
    return setUpWaterFallFailedBanner.get()
  }

  fun readSetUpWaterFallFailedInter(): Long {
    return setUpWaterFallFailedInter.get()
  }

  fun readSetUpWaterFallFailedReward(): Long {
    return setUpWaterFallFailedReward.get()
  }

  fun getRequestTimeWaterFallBanner(): Long {
    return startRequestTimeWaterFallBanner.get()
  }

  fun getRequestTimeWaterFallInter(): Long {
    return startRequestTimeWaterFallInter.get()
  }

  fun getRequestTimeWaterFallReward(): Long {
    return startRequestTimeWaterFallReward.get()
  }

  fun getEndTimeWaterFallBanner(): Long {
    return endTimeWaterFallBanner.get()
  }

  fun getEndTimeWaterFallInter(): Long {
    return endTimeWaterFallInter.get()
  }

  fun getEndTimeWaterFallReward(): Long {
    return endTimeWaterFallReward.get()
  }

  /**
   * Writes the flag read by isFAdsKitSetPad(), which stays false until this is called.
   */
  fun fAdsKitSetPad(setPad: Boolean) {
    this.isTablet.set(setPad)
  }

  fun isFAdsKitSetPad() = isTablet.get()
}
