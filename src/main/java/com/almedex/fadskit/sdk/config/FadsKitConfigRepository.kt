/*
 * Acts as the single gateway between config logic and three backends: key-value SystemStorage, the
 * in-memory FadsKitCache, and NetworkManager. Most methods pass straight through to one of them. A
 * few combine sources: log enabling ORs a remote setting with a stored flag, and reuse checks let
 * values in the config override the cached setting. The config URL and the pad flag are set here
 * first and read later when the config request is built. initParams makes sure the cache holds
 * banner, interstitial and rewarded models, then passes the parsed ads block through each mapper
 * into those cached models.
 */
package com.almedex.fadskit.sdk.config

import androidx.annotation.MainThread
import com.almedex.fadskit.sdk.common.getErrorForAnalyticsEvent
import com.almedex.fadskit.sdk.injection.MappersModule
import com.almedex.fadskit.sdk.logs.LogManager
import com.almedex.fadskit.sdk.logs.LogMessages
import com.almedex.fadskit.sdk.models.BannerModel
import com.almedex.fadskit.sdk.models.FadsSettings
import com.almedex.fadskit.sdk.models.InterstitialModel
import com.almedex.fadskit.sdk.models.RewardedModel
import com.almedex.fadskit.sdk.network.NetworkManager
import com.almedex.fadskit.sdk.network.Result
import com.almedex.fadskit.sdk.storage.FadsKitCache
import com.almedex.fadskit.sdk.storage.SystemStorage
import java.util.Calendar
import okhttp3.Request
import org.json.JSONObject

internal class FadsKitConfigRepository(
    private val systemStorage: SystemStorage,
    private val cache: FadsKitCache,
    private val mappersModule: MappersModule,
    private val networkManager: NetworkManager
) : IFadsKitConfigRepository {

    override fun checkValueOnStorage(key: String): Boolean {
        return systemStorage.getBoolean(key)
    }

    /**
     * Starts from the cached canReuseConfig setting, or false when there is none. A long-key value
     * found in the config then replaces it, and a short-key value replaces that, so "cr" wins when
     * both are present. For example, can_reuse=1 with cr=0 returns false.
     */
    override fun checkIsAllowReuseConfig(config: JSONObject): Boolean {
        var canRequestNewConfig: Boolean = getFadsSettings()?.canReuseConfig?.get() ?: false
        if (mappersModule.fadsMainParamsMapper.checkKeyIfExist(config, KEY_CAN_REUSE)) {
            mappersModule.fadsMainParamsMapper.getValueByKeyIfExist(config, KEY_CAN_REUSE)
                ?.let { canRequestNewConfig = it.toInt() == 1 }
        }

        if (mappersModule.fadsMainParamsMapper.checkKeyIfExist(config, KEY_CAN_REUSE_SHORT)) {
            mappersModule.fadsMainParamsMapper.getValueByKeyIfExist(config, KEY_CAN_REUSE_SHORT)
                ?.let { canRequestNewConfig = it.toInt() == 1 }
        }

        return canRequestNewConfig
    }

    override fun getUniqueID(): String {
        return systemStorage.getUniqueID()
    }

    override fun getFadsSettings() = cache.fadsSettings

    override fun getRewardedModel() = cache.rewardedModel

    override fun getInterstitialModel() = cache.interstitialModel

    override fun getBannerModel() = cache.bannerModel

    /**
     * Returns 0L when no expiry date has been stored yet, so any comparison against the current
     * time treats the config as already expired.
     */
    @MainThread
    override fun getExpiredConfigTimeMillisec(): Long {
        return cache.getConfigDate()?.timeInMillis ?: 0L
    }

    override fun makeNewRequest(request: Request, lambda: (Result<JSONObject?>) -> Unit) {
        networkManager.makeNewRequest(request, lambda)
    }

    override fun fadsUrlStatistics(fadsUrlStatistics: String?) {
        cache.configModel.fadsUrlStatistics = fadsUrlStatistics
    }

    /**
     * The URL comes from fAdsKitSetURLs. While it is empty, an error request is returned instead
     * of a real config request. The tablet flag is read from storage, where fAdsKitSetPad writes
     * it.
     */
    override fun createRequestConfigBuilder(uniqueID: String): Request? {
        return if (cache.configModel.fadsUrlConfig.isNotEmpty()) {
            networkManager.createRequestConfigBuilder(
                cache.configModel.fadsUrlConfig,
                uniqueID,
                cache.aAbGroupName(),
                systemStorage.appVersion(),
                systemStorage.getBoolean("isSetPad")
            )
        } else {
            networkManager.createErrorRequest()
        }
    }

    override fun checkIsKeyExist(key: String): Boolean {
        return systemStorage.checkIsKeyExist(key)
    }

    override fun readConfig(): JSONObject? {
        return cache.readConfig()
    }

    override fun isADSBlockExist(params: JSONObject): Boolean {
        return mappersModule.fadsMainParamsMapper.isADSBlockExist(params)
    }

    /**
     * Logging is on if either source enables it. For example, a remote setting of false with the
     * API flag stored as true gives true. The API flag is the one written by fAdsKitEnableLogs.
     */
    override fun isLogEnabled(): Boolean {
        val isLogEnabledSettings = getFadsSettings()?.logEnable?.get() ?: false
        val isLogEnabledAPI = systemStorage.getBoolean("isLogEnabled")
        return isLogEnabledSettings || isLogEnabledAPI
    }

    override fun saveInt(key: String, value: Int) {
        systemStorage.saveInt(key, value)
    }

    override fun getInt(key: String): Int {
        return systemStorage.getInt(key)
    }

    override fun clearCache() {
        cache.clear()
    }

    override fun saveUUID(randomUUID: String) {
        systemStorage.saveUUID(randomUUID)
    }

    override fun saveExpiredConfigDate(calendar: Calendar) {
        cache.setConfigDate(calendar)
    }

    override fun saveConfigInCache(params: JSONObject) {
        cache.setConfig(params)
    }

    override fun writeToFile(params: JSONObject): Boolean {
        return systemStorage.writeToFile(params)
    }

    override fun readConfigFromStorage(): JSONObject? {
        return systemStorage.getDefaultConfig()
    }

    /**
     * Stores the flag under the same key that isLogEnabled reads, so the change survives restarts.
     */
    override fun fAdsKitEnableLogs(enableLogs: Boolean) {
        systemStorage.saveBoolean("isLogEnabled", enableLogs)
        LogManager.log(LogMessages.LOGS_ENABLED.text, enableLogs)
    }

    /**
     * Both CCPA values are written to storage and are not held in the cache.
     */
    override fun fAdsKitSetCCPA(isApply: Boolean, isOptOut: Boolean) {
        systemStorage.saveBoolean("isCCPAisApply", isApply)
        systemStorage.saveBoolean("isCCPAisOptOut", isOptOut)
        LogManager.log(LogMessages.CCPA_FLAGS_IS_GRANTED.text, isApply, isOptOut)
    }

    /**
     * GDPR flags use their own storage keys, separate from the CCPA keys above.
     */
    override fun fAdsKitSetGDPR(isGDPRisApply: Boolean, isGDPRisConsented: Boolean) {
        systemStorage.saveBoolean("fAdsKitSetGDPRisApply", isGDPRisApply)
        systemStorage.saveBoolean("fAdsKitSetGDPRisConsented", isGDPRisConsented)
        LogManager.log(LogMessages.GDPR_FLAGS_IS_GRANTED.text, isGDPRisApply, isGDPRisConsented)
    }

    override fun fAdsKitSetURLs(urlConfig: String?) {
        // A null URL is stored as an empty string, which makes createRequestConfigBuilder fall
        // back to the error request.
        cache.configModel.fadsUrlConfig = urlConfig.orEmpty()
    }

    /**
     * The flag is kept in two places. The cache copy serves in-memory use, and the stored copy is
     * what createRequestConfigBuilder passes on.
     */
    override fun fAdsKitSetPad(tablet: Boolean) {
        cache.fAdsKitSetPad(tablet)
        systemStorage.saveBoolean("isSetPad", tablet)
    }

    /**
     * The model arguments are used only to decide whether the matching cache model needs to be
     * created. The mappers always write into the cached models, never into the objects that were
     * passed in.
     */
    override fun initParams(
        params: JSONObject,
        settings: FadsSettings?,
        bannerModel: BannerModel?,
        interstitialModel: InterstitialModel?,
        rewardedModel: RewardedModel?,
        callback: (Result<Boolean>) -> Unit
    ) {
        try {
            if (bannerModel == null) cache.initializeCacheModelBannerModel()
            if (interstitialModel == null) cache.initializeCacheModelInterstitialModel()
            if (rewardedModel == null) cache.initializeCacheModelRewardedModel()
            // An empty JSON object reports INIT_CONFIG_ERROR without calling any mapper.
            if (params.length() != 0) {

                // If parsingADSValues returns null, the ads error is reported. Otherwise the same
                // callback is handed to each of the three mappers, in the order banner,
                // interstitial, rewarded, before Success(true) is sent.
                mappersModule.fadsMainParamsMapper
                    .parsingADSValues(params, settings)?.apply {
                        mappersModule.bannerMapper
                            .parsingBannerValues(this, cache.bannerModel, callback)
                        mappersModule.interstitialMapper
                            .parsingInterstitialValues(this, cache.interstitialModel, callback)
                        mappersModule.rewardedMapper
                            .parsingRewardedValues(this, cache.rewardedModel, callback)
                        callback(Result.Success(true))
                    } ?: callback(Result.ErrorMessage(LogMessages.INIT_CONFIG_ADS_ERROR.text))

            } else {
                callback(Result.ErrorMessage(LogMessages.INIT_CONFIG_ERROR.text))
            }
        } catch (e: Exception) {
            LogManager.log(LogMessages.INIT_CONFIG_ERROR.text + "\n" + e.message)
            callback(Result.ErrorMessage(LogMessages.INIT_CONFIG_GLOBAL_ERROR.text + e.message?.getErrorForAnalyticsEvent()))
        }
    }
}
