/*
 * Describes the steps for requesting the config: checking expiry, fetching a new config, and
 * setting consent, URL, tablet and logging flags before a request.
 */
package com.almedex.fadskit.sdk.config

import java.util.Calendar

interface IRequestConfigUseCase {
    fun setUpDefaultUserRequestId()
    fun checkIfNeedUpdateConfig(expiredConfigDate: Calendar): Boolean
    /**
     * The Boolean passed to the callback reports the outcome of the request.
     */
    fun requestNewConfig(callback: (Boolean) -> Unit)
    fun isConsentStateExist(): Boolean
    fun fAdsKitSetGDPR(apply: Boolean, consented: Boolean)
    fun fAdsKitSetCCPA(apply: Boolean, optOut: Boolean)
    fun fadsUrlStatistics(fadsUrlStatistics: String?)
    fun fAdsKitSetURLs(urlConfig: String?)
    fun fAdsKitSetPad(tablet: Boolean)
    fun checkIsConfigProceed(): Boolean
    fun fAdsKitEnableLogs(enableLogs: Boolean)
}
