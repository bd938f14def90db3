/*
 * Declares the contract for the config repository: reading and saving config JSON, cached ad
 * models and stored flags, plus building and sending config requests. FadsKitConfigRepository
 * implements it by delegating to storage, cache and network classes.
 */
package com.almedex.fadskit.sdk.config

import com.almedex.fadskit.sdk.models.BannerModel
import com.almedex.fadskit.sdk.models.FadsSettings
import com.almedex.fadskit.sdk.models.InterstitialModel
import com.almedex.fadskit.sdk.models.RewardedModel
import com.almedex.fadskit.sdk.network.Result
import java.util.Calendar
import okhttp3.Request
import org.json.JSONObject

/**
 * Repository represents the central repository for data management: local/remote.
 */
interface IFadsKitConfigRepository {
    /**
     * Returns the identifier passed to createRequestConfigBuilder when a config request is built.
     */
    fun getUniqueID(): String
    fun readConfig(): JSONObject?
    fun isADSBlockExist(params: JSONObject): Boolean
    fun readConfigFromStorage(): JSONObject?
    fun getFadsSettings(): FadsSettings?
    fun getRewardedModel(): RewardedModel?
    fun getInterstitialModel(): InterstitialModel?
    fun getBannerModel(): BannerModel?
    fun getExpiredConfigTimeMillisec(): Long
    /**
     * The result arrives through the lambda rather than as a return value; the JSON inside may be
     * null.
     */
    fun makeNewRequest(request: Request, lambda: (Result<JSONObject?>) -> Unit)
    fun fadsUrlStatistics(fadsUrlStatistics: String?)
    /**
     * The return type is nullable, although the shown implementation always returns some request.
     */
    fun createRequestConfigBuilder(uniqueID: String): Request?
    fun checkIsKeyExist(key: String): Boolean
    fun checkValueOnStorage(key: String): Boolean
    /**
     * Reuse values in the given config override the cached setting.
     */
    fun checkIsAllowReuseConfig(config: JSONObject): Boolean
    fun isLogEnabled(): Boolean
    fun saveInt(key: String, value: Int)
    fun getInt(key: String): Int
    fun clearCache()
    fun saveUUID(randomUUID: String)
    fun saveExpiredConfigDate(calendar: Calendar)
    fun saveConfigInCache(params: JSONObject)
    fun writeToFile(params: JSONObject): Boolean
    fun fAdsKitSetURLs(urlConfig: String?)
    fun fAdsKitSetCCPA(isApply: Boolean, isOptOut: Boolean)
    fun fAdsKitSetGDPR(isGDPRisApply: Boolean, isGDPRisConsented: Boolean)
    fun fAdsKitEnableLogs(enableLogs: Boolean)
    fun fAdsKitSetPad(tablet: Boolean)
    /**
     * The outcome is reported only through the callback, including failures caught inside.
     */
    fun initParams(
        params: JSONObject,
        settings: FadsSettings?,
        bannerModel: BannerModel?,
        interstitialModel: InterstitialModel?,
        rewardedModel: RewardedModel?,
        callback: (Result<Boolean>) -> Unit
    )
}
