/*
 * Runs the SDK's config load-and-download cycle and passes consent, logging and URL settings on to
 * the repository. requestNewConfig starts at most one background run at a time, guarded by
 * isConfigProceed. In each run, readDefaultConfig first tries to reuse a stored config, then
 * isNeedRequestNewConfig uses the saved expiry time to decide whether requestConfigFromServer
 * fetches a fresh one. Stored and downloaded configs both go through configReceived, which parses
 * them with initParams and, on success, writes them to file and cache, sends an "ad_initialized"
 * event and reports true. Each outcome of the server step, and the branch that skips it, clears
 * isConfigProceed so that the next requestNewConfig can start.
 */
package com.almedex.fadskit.sdk.config

import com.almedex.fadskit.sdk.analytics.IAnalyticsUseCase
import com.almedex.fadskit.sdk.common.TaskExecutor
import com.almedex.fadskit.sdk.common.getErrorForAnalyticsEvent
import com.almedex.fadskit.sdk.common.system.DateTimeManager
import com.almedex.fadskit.sdk.common.toJsonString
import com.almedex.fadskit.sdk.logs.LogManager
import com.almedex.fadskit.sdk.logs.LogMessages
import com.almedex.fadskit.sdk.network.Result
import java.util.Calendar
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONObject

class RequestConfigUseCase constructor(
    private val fadsKitConfigRepository: IFadsKitConfigRepository,
    private val taskExecutor: TaskExecutor,
    private val dateTimeManager: DateTimeManager,
    private val analyticsUseCase: IAnalyticsUseCase,
) : IRequestConfigUseCase {
    /**
     * This is true while a requestNewConfig run is under way. checkIsConfigProceed reads it, and
     * it is cleared by the server response handlers and by the branch that skips the download.
     */
    internal val isConfigProceed = AtomicBoolean(false)

    /**
     * A parsed config is written to both file and cache before the caller is told. The analytics
     * state is "ok_cache" for a config reused from storage and "ok_downloaded" for one fetched
     * from the server.
     */
    @Synchronized
    private fun configParsed(
        callback: (Boolean) -> Unit,
        configObject: JSONObject,
        isLoadedFromCache: Boolean
    ) {
        fadsKitConfigRepository.writeToFile(configObject)
        fadsKitConfigRepository.saveConfigInCache(configObject)
        if (isLoadedFromCache) {
            analyticsUseCase.sendFadsEvent(
                event = "ad_initialized",
                values = analyticsUseCase.fadsAdInitializationParams("ok_cache"),
                2
            )
        } else {
            analyticsUseCase.sendFadsEvent(
                event = "ad_initialized",
                values = analyticsUseCase.fadsAdInitializationParams("ok_downloaded"),
                2
            )
        }
        callback(true)
    }

    /**
     * Failure analytics have already been sent by configReceived; this step only logs the rejected
     * config and reports false.
     */
    @Synchronized
    private fun configParsedWithError(callback: (Boolean) -> Unit, configObject: JSONObject) {
        LogManager.log(LogMessages.CONFIG_PARSED_WITH_ERROR.text, configObject)
        callback(false)
    }

    @Synchronized
    private fun configReceived(
        configObject: JSONObject,
        isLoadedFromCache: Boolean,
        callback: (Boolean) -> Unit
    ) {
        // The config is parsed into the repository's current settings and its banner, interstitial
        // and rewarded models. Success continues to configParsed. Both error kinds send an
        // "error_json_parse" state with the exception text appended, then report false.
        fadsKitConfigRepository.initParams(
            configObject,
            fadsKitConfigRepository.getFadsSettings(),
            fadsKitConfigRepository.getBannerModel(),
            fadsKitConfigRepository.getInterstitialModel(),
            fadsKitConfigRepository.getRewardedModel()
        ) { result ->
            when (result) {
                is Result.Success -> {
                    configParsed(callback, configObject, isLoadedFromCache)
                }
                is Result.Error -> {
                    analyticsUseCase.sendFadsEvent(
                        "ad_initialized",
                        analyticsUseCase.fadsAdInitializationParams(
                            "error_json_parse${result.exception.getErrorForAnalyticsEvent()}"
                        ),
                        2
                    )
                    configParsedWithError(callback, configObject)
                }
                is Result.ErrorMessage -> {
                    analyticsUseCase.sendFadsEvent(
                        "ad_initialized",
                        analyticsUseCase.fadsAdInitializationParams(
                            "error_json_parse${result.exception.getErrorForAnalyticsEvent()}"
                        ),
                        2
                    )
                    configParsedWithError(callback, configObject)
                }
            }
        }
    }

    private fun createSuccessResponse(
        configObject: JSONObject,
        callback: (Boolean) -> Unit
    ) {
        // A response is accepted only if isADSBlockExist finds its ads block. Otherwise nothing is
        // parsed or saved, and the state "error_json_parseads block is empty" is sent before
        // false.
        if (fadsKitConfigRepository.isADSBlockExist(configObject)) {
            // The flag is cleared before parsing starts, so a new run may begin while
            // configReceived is still handling this config.
            isConfigProceed.set(false)
            LogManager.log(LogMessages.CONFIG_DOWNLOAD_SUCCESSFUL.text, configObject)
            configReceived(configObject, false, callback)
            // The expiry date is saved whatever initParams reported, so even a config that failed
            // to parse delays the next download until that date.
            saveExpiredConfigDate()
        } else {
            isConfigProceed.set(false)
            LogManager.log(LogMessages.CONFIG_DOWNLOAD_WITH_ERROR.text, configObject)
            analyticsUseCase.sendFadsEvent(
                event = "ad_initialized",
                values = analyticsUseCase.fadsAdInitializationParams("error_json_parseads block is empty"),
                2
            )
            callback(false)
        }
    }

    /**
     * This handler serves HTTP errors, ErrorMessage results and a request that could not be built.
     * The callback runs before the analytics event is sent. The response body is logged only when
     * one is given and logging is enabled.
     */
    private fun creteErrorResponse(
        it: Result.Error<out JSONObject?>?,
        callback: (Boolean) -> Unit
    ) {
        isConfigProceed.set(false)
        callback(false)
        analyticsUseCase.sendFadsEvent(
            "ad_initialized",
            analyticsUseCase.fadsAdInitializationParams(state = "error_http_config_not_updated"),
            2
        )
        if (fadsKitConfigRepository.isLogEnabled()) LogManager.log(
            text = LogMessages.CONFIG_DOWNLOAD_WITH_ERROR.text,
            it?.data?.toString()?.toJsonString()
        )
    }

    @Synchronized
    private fun getExpiredConfigTime() = fadsKitConfigRepository.getExpiredConfigTimeMillisec()

    @Synchronized
    internal fun isNeedRequestNewConfig(): Boolean {
        // An expiry time of 0 means none has been saved yet, so a request is needed. Otherwise the
        // stored millisecond value is turned into a Calendar and checked against now.
        return if (getExpiredConfigTime() == 0L) true else
            checkIfNeedUpdateConfig(dateTimeManager.parseDate(getExpiredConfigTime()))
    }

    @Synchronized
    private fun readDefaultConfig(callback: (Boolean) -> Unit) {
        // The stored file is consulted only when readConfig returns null. Whatever Boolean reaches
        // callback, requestNewConfig ignores it and moves on to the expiry check in every branch.
        if (fadsKitConfigRepository.readConfig() == null) {
            LogManager.log(LogMessages.CONFIG_IS_NEED_UPDATE.text, true)
            val configObject = fadsKitConfigRepository.readConfigFromStorage()
            if (configObject != null) {
                if (fadsKitConfigRepository.checkIsAllowReuseConfig(configObject)) {
                    LogManager.log(LogMessages.INITIALIZED_CONFIG_FROM_STORAGE.text, configObject)
                    configReceived(configObject, true, callback)
                } else {
                    // A stored config that may not be reused is skipped, yet the callback still
                    // receives true.
                    LogManager.log(LogMessages.CAN_REUSE_CONFIG_FROM_STORAGE.text, false)
                    callback(true)
                }
            } else {
                callback(false)
            }
        } else {
            LogManager.log(
                LogMessages.CONFIG_EXISTS_IN_CACHE.text,
                fadsKitConfigRepository.readConfig()
            )
            callback(false)
        }
    }

    @Synchronized
    internal fun requestConfigFromServer(isConfigUpdated: (Boolean) -> Unit) {
        val request =
            fadsKitConfigRepository.createRequestConfigBuilder(fadsKitConfigRepository.getUniqueID())
        // When createRequestConfigBuilder returns null, no network call is made and the run ends
        // through creteErrorResponse.
        if (request != null) fadsKitConfigRepository.makeNewRequest(
            request
        ) { response ->
            when (response) {
                is Result.Success -> {
                    createSuccessResponse(
                        configObject = response.data!!,
                        callback = isConfigUpdated
                    )
                }
                is Result.Error -> {
                    creteErrorResponse(
                        it = response,
                        callback = isConfigUpdated
                    )
                }
                is Result.ErrorMessage -> {
                    // An ErrorMessage result has no body to log, so null is passed.
                    creteErrorResponse(
                        it = null,
                        callback = isConfigUpdated
                    )
                }
            }
        } else creteErrorResponse(
            it = null,
            callback = isConfigUpdated
        )
    }

    @Synchronized
    private fun saveExpiredConfigDate() {
        // secondsPlusDate turns the delay in seconds into the date stored as the config expiry.
        // 1800 is used when the settings or delayNextRequest is null, and otherwise the delay
        // value from the settings is used.
        val date =
            dateTimeManager.secondsPlusDate(fadsKitConfigRepository.getFadsSettings()?.delayNextRequest?.get()
                ?: 1800L)
        fadsKitConfigRepository.saveExpiredConfigDate(date)
        LogManager.log(LogMessages.CONFIG_EXPIRED_DATE.text, date)
    }

    @Synchronized
    override fun checkIfNeedUpdateConfig(expiredConfigDate: Calendar): Boolean {
        LogManager.log(
            LogMessages.EXPIRED_CONFIG_DATE.text,
            expiredConfigDate.time,
            dateTimeManager.currentDate().time
        )
        val isExpDate = dateTimeManager.isFirstDateBeforeSecond(
            expiredConfigDate,
            dateTimeManager.currentDate()
        )
        val isCurrentDate = dateTimeManager.isFirstDateAfterSecond(
            dateTimeManager.currentDate(),
            expiredConfigDate
        )
        // This expression reduces to isExpDate || isCurrentDate, so a request is needed as soon as
        // either check reports the expiry date as passed. currentDate() is read separately for the
        // log and for each check.
        return if (isExpDate && !isCurrentDate) true else isCurrentDate
    }

    /**
     * When no config is loaded this reports true whatever the flag says; otherwise it reports
     * whether a run is in progress.
     */
    override fun checkIsConfigProceed(): Boolean =
        if (fadsKitConfigRepository.readConfig() == null) true else isConfigProceed.get()

    /**
     * The setters from here down pass straight to the repository. The two URL setters are not
     * synchronized.
     */
    @Synchronized
    override fun fAdsKitEnableLogs(enableLogs: Boolean) =
        fadsKitConfigRepository.fAdsKitEnableLogs(enableLogs)

    @Synchronized
    override fun fAdsKitSetCCPA(apply: Boolean, optOut: Boolean) =
        fadsKitConfigRepository.fAdsKitSetCCPA(apply, optOut)

    @Synchronized
    override fun fAdsKitSetGDPR(apply: Boolean, consented: Boolean) =
        fadsKitConfigRepository.fAdsKitSetGDPR(apply, consented)


    @Synchronized
    override fun fAdsKitSetPad(tablet: Boolean) =
        fadsKitConfigRepository.fAdsKitSetPad(tablet)

    override fun fAdsKitSetURLs(urlConfig: String?) = fadsKitConfigRepository.fAdsKitSetURLs(urlConfig)
    override fun fadsUrlStatistics(fadsUrlStatistics: String?) =
        fadsKitConfigRepository.fadsUrlStatistics(fadsUrlStatistics)

    /**
     * Only the two GDPR keys decide the result. The four stored values, the CCPA ones included,
     * are only logged, so a CCPA setting alone does not let requestNewConfig proceed.
     */
    override fun isConsentStateExist(): Boolean {
        LogManager.log(
            LogMessages.CONSENT_GDPR_IS_APPLY.text,
            fadsKitConfigRepository.checkValueOnStorage(
                "fAdsKitSetGDPRisApply"
            )
        )
        LogManager.log(
            LogMessages.CONSENT_GDPR_IS_CONSENTED.text,
            fadsKitConfigRepository.checkValueOnStorage(
                "fAdsKitSetGDPRisConsented"
            )
        )
        LogManager.log(
            LogMessages.CONSENT_CCPA_IS_APPLY.text,
            fadsKitConfigRepository.checkValueOnStorage(
                "isCCPAisApply"
            )
        )
        LogManager.log(
            LogMessages.CONSENT_CCPA_IS_OPT_OUT.text,
            fadsKitConfigRepository.checkValueOnStorage(
                "isCCPAisOptOut"
            )
        )
        val isKeyExistGdprApply =
            fadsKitConfigRepository.checkIsKeyExist("fAdsKitSetGDPRisApply")
        val isKeyExistGdprConsent =
            fadsKitConfigRepository.checkIsKeyExist("fAdsKitSetGDPRisConsented")
        return isKeyExistGdprApply || isKeyExistGdprConsent
    }

    @Synchronized
    override fun requestNewConfig(isConfigUpdated: (Boolean) -> Unit) {
        // Without a stored GDPR key the call only logs and returns, and isConfigUpdated is never
        // invoked.
        if (isConsentStateExist()) {
            // A call made while a run is under way is dropped without invoking its callback. The
            // check and the set both happen inside this synchronized method, so two callers cannot
            // both start a run.
            if (!isConfigProceed.get()) {
                isConfigProceed.set(true)
                taskExecutor.runOnBackgroundThread {
                    // The result of readDefaultConfig is ignored. The expiry check alone decides
                    // whether the server is contacted.
                    readDefaultConfig { _ ->
                        if (isNeedRequestNewConfig()) requestConfigFromServer(
                            isConfigUpdated
                        ) else {
                            isConfigProceed.set(false)
                            isConfigUpdated(false)
                        }
                    }
                }
            }
        } else {
            LogManager.log(text = LogMessages.CONSENT_PROVIDED_ERROR_MODULE.text, false)
        }
    }

    override fun setUpDefaultUserRequestId() {
        // A counter that reads -1 is set to 0; any other value is kept. The same rule applies to
        // the inter and rewarded counters below.
        if (fadsKitConfigRepository.getInt("banner_user_request_id") == -1) {
            fadsKitConfigRepository.saveInt("banner_user_request_id", 0)
        }
        if (fadsKitConfigRepository.getInt("inter_user_request_id") == -1) {
            fadsKitConfigRepository.saveInt("inter_user_request_id", 0)
        }
        if (fadsKitConfigRepository.getInt("rewarded_user_request_id") == -1) {
            fadsKitConfigRepository.saveInt("rewarded_user_request_id", 0)
        }
        LogManager.log(
            LogMessages.INCREMENT_USER_REQUEST_ID.text,
            fadsKitConfigRepository.getInt("banner_user_request_id"),
            fadsKitConfigRepository.getInt("inter_user_request_id"),
            fadsKitConfigRepository.getInt("rewarded_user_request_id"),
        )
    }
}
