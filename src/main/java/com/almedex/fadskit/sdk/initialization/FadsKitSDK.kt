package com.almedex.fadskit.sdk.initialization

import android.app.Activity
import android.content.Context

import com.almedex.fadskit.sdk.api.FAdsKitListener

/**
 * Интерфейс, который используется для инициализации сервисов FadsKit SDK.
 */
interface FadsKitSDK {

    fun requestConfig(context: Context)

    fun initialize()

    /**
     * The callback takes no arguments, so it cannot tell which activity event fired.
     */
    fun subscribeOnActivityEvents(function: () -> Unit)

    /**
     * API методы для показа рекламных блоков в App.
     */
    fun fAdsKitSetDelegate(listener: FAdsKitListener?)
    fun showBanner(activity: Activity, placement: String?, tag: String?)
    fun hideBanner(placement: String?, tag: String?)
    /**
     * Unlike the interstitial and rewarded switches, the banner switch also needs an Activity.
     */
    fun fAdsKitBannerEnable(activity: Activity?, enable: Boolean)

    /**
     * Notifications about activity lifecycle changes.
     */
    fun onStart(activityOnStart: Activity)
    fun onResume(activity: Activity)
    fun onPause(activity: Activity)

    /**
     * Interstitial API methods.
     */
    fun showInterstitial(placement: String?, tag: String?)
    /**
     * Ready state is an Int, and the meaning of each value comes from the implementation.
     */
    fun fAdsKitInterstitialReadyState(): Int
    fun fAdsKitInterstitialEnable(enable: Boolean)

    /**
     * Rewarded APIS methods
     */
    fun fAdsKitRewardedReadyState(): Int
    fun fAdsKitRewardedEnable(enable: Boolean)
    fun showRewardedVideo(placement: String?, tag: String?)

    /**
     * Устанавливает, планшет или нет.
     */
    fun fAdsKitSetPad(isTablet: Boolean)

    /**
     * Устанавливает данные пользователя.
     */
    fun fadsKitSetUserIdFromClient(userId: String?)

    /**
     * Установка параметров CCPA и GDPR.
     */
    fun fAdsKitSetCCPA(isApply: Boolean, isOptOut: Boolean)
    /**
     * GDPR takes a consent flag where CCPA takes an opt-out flag, so the two have opposite meaning
     * when true.
     */
    fun fAdsKitSetGDPR(isApply: Boolean, isConsented: Boolean)

    /**
     * Устанавливает config и stat urls.
     */
    fun fAdsKitSetURLs(urlConfig: String?, urlStat: String?)

    /**
     * Включает FadsKit SDK logs.
     */
    fun fAdsKitEnableLogs(enableLogs: Boolean)

    /**
     * сохранение ab тест группы
     */
    fun saveAbGroupName(abGroupName: String?)
}
