/*
 * Runs the ad SDK behind the FadsKitSDK interface. It waits for consent, registers activity
 * lifecycle callbacks and fetches the remote config. It then initializes the ad network adapters
 * and starts the banner, interstitial and rewarded water flows. initialize runs the advertising-ID
 * setup, then initFirstInitialState replays flags stored in FadsWrapperState before start-up, then
 * requestConfig. When the config is ready, adapters are initialized with two listeners; their
 * callbacks, or a 3-second timeout task, end in checkWhichWaterFlowNeedsToStart. mapInitializedSDK
 * and sizeOfInitializedSDK count adapter completions between resets, and isInitialized and
 * isInitializedCalled record whether initialization ran or was deferred for missing consent.
 */
package com.almedex.fadskit.sdk.initialization

import android.app.Activity
import android.content.Context
import com.almedex.fadskit.sdk.api.FAdsKitListener
import com.almedex.fadskit.sdk.baseadapters.FadsAdapterConfigSdkInitializationListener
import com.almedex.fadskit.sdk.baseadapters.FadsAdapterConfiguration
import com.almedex.fadskit.sdk.baseadapters.FadsOnNetworkInitializationFinishedListener
import com.almedex.fadskit.sdk.cmp.injection.CmpServiceLocator
import com.almedex.fadskit.sdk.common.LifeCycleManager
import com.almedex.fadskit.sdk.common.safeLet
import com.almedex.fadskit.sdk.common.trySafety
import com.almedex.fadskit.sdk.common.injection.FadsCommonFactory
import com.almedex.fadskit.sdk.injection.FadsKitServiceLocator
import com.almedex.fadskit.sdk.logs.LogManager
import com.almedex.fadskit.sdk.logs.LogMessages
import com.almedex.fadskit.sdk.waterflows.WaterFlowState
import java.lang.ref.WeakReference
import java.util.Collections
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlin.jvm.Volatile

internal class FadsKitController(private val fadsKitServiceLocator: FadsKitServiceLocator) : FadsKitSDK {

    /**
     * Handed to the adapter initialization in requestConfig; it collects the reported adapter
     * configurations or, when none are reported, starts the flows at once.
     */
    @Volatile
    private var fadsAdapterConfigSdkInitializationListener: FadsAdapterConfigSdkInitializationListener =
        fadsAdapterConfigSdkInitializationListener()

    /**
     * Receives one callback per finished network; these callbacks are counted against
     * mapInitializedSDK to decide when all adapters are done.
     */
    @Volatile
    private var fadsOnNetworkInitializationFinishedListener: FadsOnNetworkInitializationFinishedListener =
        fadsOnNetworkInitializationFinishedListener()

    /**
     * The pending timeout task. startTimerAdvertisingSDKTimeOut sets it, and
     * cancelTimerAdvertisingSDKTimeOut cancels it and sets it back to null once adapters finish
     * before the deadline.
     */
    @Volatile
    private var timerAdvertisingSDKTaskInitializationSDK: TimerTask? = null

    /**
     * Created on the first schedule call, so no timer thread exists until a config has been
     * received.
     */
    private val timerInitializationAdvertisingSDK by lazy { Timer() }

    /**
     * Delay in milliseconds before the timeout task runs.
     */
    private val customDelayForTimerAdvertisingSDKTask = 3000L

    /**
     * Number of network-finished callbacks since the last reset. Only
     * resetStatusInitializationAdvertisingSDK sets it back to zero.
     */
    private val sizeOfInitializedSDK = AtomicInteger(0)

    /**
     * Set whenever initialize takes its else branch, most importantly when consent was missing.
     * Together with isInitialized it tells fAdsKitSetGDPR to retry initialization.
     */
    private val isInitializedCalled = AtomicBoolean(false)

    /**
     * Set to true before the asynchronous start-up work begins, so later initialize calls fall
     * into the else branch.
     */
    private val isInitialized = AtomicBoolean(false)

    /**
     * Adapter configurations reported by the initialization listener, keyed by string.
     * Synchronized because it is filled from adapter callbacks and read and cleared from the timer
     * thread.
     */
    private val mapInitializedSDK = Collections.synchronizedMap(mutableMapOf<String, FadsAdapterConfiguration>())

    /**
     * Created on first use with a reference back to this controller. It is subscribed whenever the
     * interstitial or rewarded flow is enabled.
     */
    private val fullAdVisibilityStateListener by lazy { FullAdVisibilityStateListener(this) }

    /**
     * Replaced on every subscribeOnActivityEvents call. clearData invokes it once and then drops
     * it.
     */
    private var clearResourceCallback: (() -> Unit)? = null

    override fun requestConfig(context: Context) {
        // When the config is ready, in-progress analytics records are sent, the timeout is armed
        // and adapters are initialized with the stored settings and the three ad models. When it
        // is not ready, the flows are checked directly without adapter initialization.
        fadsKitServiceLocator.requestConfigUseCase().requestNewConfig { isConfigReady ->
            if (isConfigReady) {
                safeLet(
                    fadsAdapterConfigSdkInitializationListener,
                    fadsOnNetworkInitializationFinishedListener
                ) { first, second ->
                    fadsKitServiceLocator.analyticsUseCase().sentAllRecordWithStatusInProgress()
                    // The timer is armed before the adapters start, so that adapters which never
                    // report back cannot keep the flows from starting.
                    startTimerAdvertisingSDKTimeOut()
                    // Without a current activity no adapter is initialized. The timeout then finds
                    // nothing reported and does nothing.
                    fadsKitServiceLocator.activity?.let {
                        FadsCommonFactory.fadsInitializationSDKUseCase(WeakReference(it)).initializeSDKsByNetworkTypeFromConfig(
                            context, fadsKitServiceLocator.fadsKitRepository().getFadsSettings(),
                            fadsKitServiceLocator.fadsKitRepository().getBannerModel(),
                            fadsKitServiceLocator.fadsKitRepository().getInterstitialModel(),
                            fadsKitServiceLocator.fadsKitRepository().getRewardedModel(),
                            first,
                            second
                        )
                    }
                }
            } else {
                fadsKitServiceLocator.analyticsUseCase().sentAllRecordWithStatusInProgress()
                checkWhichWaterFlowNeedsToStart()
            }
        }
    }

    /**
     * FullAds
     */
    override fun fAdsKitInterstitialReadyState(): Int {
        // Codes: 2 disabled, 4 skipped by delay, 5 skipped by rewarded, 1 loaded but a fullscreen
        // ad is visible, 0 loaded and nothing visible, 3 not loaded. Checks run in this order, so
        // a disabled interstitial reports 2 even when loaded. Example: enabled, no skip, loaded
        // and a rewarded video showing gives 1.
        val value = when {
            !isInterstitialLEnabled() -> 2
            isReadyStateSkipByDelay() -> 4
            isReadyStateSkipByRewarded() -> 5
            isInterstitialLoaded() ->
                when {
                    isInterstitialLoaded() && isRewardedVisible() -> {
                        1
                    }
                    isInterstitialLoaded() && isInterstitialLVisible() -> {
                        1
                    }
                    isInterstitialLoaded() -> {
                        0
                    }
                    else -> 3
                }
            else -> 3

        }
        LogManager.log(LogMessages.INTERSTITIAL_READY_STATE.text, value)
        return value
    }

    override fun fAdsKitRewardedReadyState(): Int {
        // Same codes as the interstitial state except that there are no skip codes 4 and 5.
        // Example: enabled, loaded and an interstitial visible gives 1; loaded with nothing
        // visible gives 0.
        val value = when {
            !isFAdsKitRewardedEnable() -> 2
            isRewardedLoaded() ->
                when {
                    isRewardedLoaded() && isInterstitialLVisible() -> {
                        1
                    }
                    isRewardedLoaded() && isRewardedVisible() -> {
                        1
                    }
                    isRewardedLoaded() ->
                        0
                    else -> 3
                }
            else -> 3

        }
        LogManager.log(LogMessages.REWARDED_READY_STATE.text, value)
        return value
    }

    override fun fAdsKitEnableLogs(enableLogs: Boolean) {
        fadsKitServiceLocator.requestConfigUseCase().fAdsKitEnableLogs(enableLogs)
    }

    override fun fAdsKitSetURLs(urlConfig: String?, urlStat: String?) {
        // The config URL and the statistics URL are stored through separate calls; either may be
        // null.
        fadsKitServiceLocator.requestConfigUseCase().fAdsKitSetURLs(urlConfig)
        fadsKitServiceLocator.requestConfigUseCase().fadsUrlStatistics(urlStat)
        LogManager.log(LogMessages.CONFIG_URLS.text, urlConfig, urlStat)
    }

    override fun fAdsKitSetDelegate(listener: FAdsKitListener?) {
        fadsKitServiceLocator.fAdsKitSetDelegate(listener)
    }

    override fun subscribeOnActivityEvents(clearResource: () -> Unit) {
        // Only one callback is kept; a second subscription replaces the first.
        clearResourceCallback = clearResource
    }

    override fun fAdsKitSetGDPR(isApply: Boolean, isConsented: Boolean) {
        fadsKitServiceLocator.requestConfigUseCase().fAdsKitSetGDPR(isApply, isConsented)
        // Retries a deferred initialization. Example: initialize runs before consent exists, so
        // isInitializedCalled becomes true and isInitialized stays false. This GDPR call then runs
        // initialize again, which succeeds if a consent state now exists.
        if (isNeedInvokeInitialization()) {
            initialize()
        } else {
            // Logs the pair of flags that blocked the retry.
            LogManager.log(LogMessages.INITIALIZATION_SDK_ERROR.text, isInitializedCalled.get(), !isInitialized.get())
        }
    }

    override fun fAdsKitSetCCPA(isApply: Boolean, isOptOut: Boolean) {
        fadsKitServiceLocator.requestConfigUseCase().fAdsKitSetCCPA(isApply, isOptOut)
    }

    override fun fadsKitSetUserIdFromClient(userId: String?) {
        fadsKitServiceLocator.fadsKitRepository().fadsKitSetUserIdFromClient(userId)
        LogManager.log(LogMessages.USER_ID_FROM_CLIENT.text, userId)
    }

    override fun fAdsKitSetPad(isTablet: Boolean) {
        fadsKitServiceLocator.requestConfigUseCase().fAdsKitSetPad(isTablet)
    }

    /**
     * Reacts to fullscreen ad visibility: re-checks the banner when the fullscreen is hidden,
     * hides banners while it is being shown
     */
    internal fun protectionForEmptyFullscreenDisabled(isVisible: Boolean) {
        LogManager.log(LogMessages.STOP_PROTECTION_FOR_FULL_AD_DISABLED.text, isVisible)
        // Once the fullscreen ad is hidden, the banner is re-checked on the banner UI thread, but
        // only while the app is in the foreground. While an ad is becoming visible, banners are
        // hidden instead.
        if (!isVisible) {
            if (!fadsKitServiceLocator.fadsKitRepository().isApplicationBackground()) {
                fadsKitServiceLocator.taskExecutor().runOnUiThreadBanner {
                    fadsKitServiceLocator.activity?.let {
                        checkIsNedShowBanner(it)
                    }
                }
            }
        } else {
            protectionForEmptyFullscreen()
        }
    }

    override fun onStart(activityOnStart: Activity) {
        // Only an activity other than the root one stops the real-impression timers of both
        // fullscreen flows.
        if (!checkIsActivityTheRoot(activityOnStart)) {
            fadsKitServiceLocator.useCasesModule().interstitialWaterFlow.stopTimerCheckIsRealImpressionReceived()
            fadsKitServiceLocator.useCasesModule().rewardedWaterFlow.stopTimerCheckIsRealImpressionReceived()
        }
    }

    override fun onResume(activity: Activity) {
        // For the root activity, each resume refreshes the config and session state. Each
        // lifecycle observer is called inside its own trySafety, and the flows then arm timers for
        // close callbacks that may not have arrived.
        if (checkIsActivityTheRoot(activity)) {
            fadsKitServiceLocator.fadsKitRepository().isApplicationBackground(false)
            requestConfig(activity)
            fadsKitServiceLocator.useCasesModule().bannerWaterFlowUseCase.sendFadsEvents()
            fadsKitServiceLocator.useCasesModule().userSessionUseCase.checkIsNeedSendEventAdSession()
            fadsKitServiceLocator.observableManager().subscribeLifeCycleManager().forEach {
                trySafety { it.onResume(activity) }
            }

            fadsKitServiceLocator.useCasesModule().rewardedWaterFlow.startTimerIfCallbackClosedDoNotReceived()
            fadsKitServiceLocator.useCasesModule().interstitialWaterFlow.startTimerIfCallbackClosedDoNotReceived()
        }
        LogManager.log(LogMessages.ON_RESUME.text, activity)
    }

    override fun onPause(activity: Activity) {
        // For the root activity, pausing marks the app as background, hides visible banners, saves
        // the session time and notifies the lifecycle observers.
        if (checkIsActivityTheRoot(activity)) {
            fadsKitServiceLocator.fadsKitRepository().isApplicationBackground(true)
            hideAllViewsData()
            fadsKitServiceLocator.useCasesModule().userSessionUseCase.saveTime()
            fadsKitServiceLocator.observableManager().subscribeLifeCycleManager().forEach {
                trySafety { it.onPause(activity) }
            }
        }
        LogManager.log(LogMessages.ON_PAUSE.text, activity)
    }

    override fun saveAbGroupName(abGroupName: String?) {
        fadsKitServiceLocator.fadsKitRepository().saveAbGroupName(abGroupName)
        LogManager.log(LogMessages.AB_GROUP_WTF_ID.text, abGroupName)
    }

    /**
     * Banner
     */
    override fun fAdsKitBannerEnable(activity: Activity?, enable: Boolean) {
        LogManager.log(LogMessages.BANNER_ENABLE.text, activity, enable)
        // The banner enabled state is subscribed even when the config is not ready yet.
        fadsKitServiceLocator.bannerPreCacheManager().subscribeOnBannerEnabledState()
        // Without a ready config nothing else changes. A null activity, as passed by clearData,
        // only updates the enable flag without touching any view.
        if (isConfigReady()) {
            fadsKitServiceLocator.useCasesModule().bannerWaterFlowUseCase.fAdsKitBannerEnable(enable)
            activity?.let {
                fadsKitServiceLocator.bannerPreCacheManager().setUpSize(isTablet())
                addBannerContentToActivity(it)
                checkIsNedShowBanner(it)
            }
        }
    }

    override fun showBanner(activity: Activity, placement: String?, tag: String?) {
        fadsKitServiceLocator.fadsKitRepository().setUpBannerTag(tag)
        // The stored visibility pair carries the visible flag as first and the placement as
        // second; a missing pair counts as not visible.
        val isNeedShowBanner = FadsWrapperState.getFAdsKitBannerSetVisible()?.first ?: false
        fadsKitServiceLocator.bannerPreCacheManager().isNeedShowBannerAutomatically(isNeedShowBanner)
        if (isBannerEnabled()) {
            fadsKitServiceLocator.bannerPreCacheManager().subscribeOnBannerEnabledState()
            // The banner is shown only when the config is ready, no fullscreen ad is visible and
            // the app is in the foreground. Otherwise checkIsNedShowBanner runs again after 800
            // ms. It calls showBanner again while the visible flag and the enabled state hold, so
            // the retry repeats every 800 ms until the conditions clear.
            if (isUIAdvertisingHidden()) {
                fadsKitServiceLocator.fadsKitRepository().storeBannerPlacement(placement)
                fadsKitServiceLocator.bannerPreCacheManager().setUpSize(isTablet())
                addBannerContentToActivity(activity)
                fadsKitServiceLocator.bannerPreCacheManager().showBannerIfNeeded()
            } else {
                LogManager.log(
                    LogMessages.BANNER_CANNOT_SHOW.text,
                    isConfigReady(), isInterstitialLVisible(),
                    isRewardedVisible(), fadsKitServiceLocator.fadsKitRepository().isApplicationBackground()
                )
                fadsKitServiceLocator.taskExecutor().runOnUiThread({ checkIsNedShowBanner(activity) }, 800)
            }
        } else {
            // Logged as a disabled banner with no activity.
            LogManager.log(LogMessages.BANNER_ENABLE.text, null, false)
        }
    }

    override fun hideBanner(placement: String?, tag: String?) {
        // The placement is stored before hiding.
        fadsKitServiceLocator.fadsKitRepository().storeBannerPlacement(placement)
        fadsKitServiceLocator.bannerPreCacheManager().hide(false)
    }

    /**
     * Interstitial
     */
    override fun fAdsKitInterstitialEnable(enable: Boolean) {
        // Requires a ready config. The visibility listener is subscribed before the flow is
        // toggled, and startWaterFlow is called for both enable and disable.
        val isAllow = isConfigReady()
        LogManager.log(LogMessages.INTERSTITIAL_IS_ALLOW_START.text, isAllow)
        if (isAllow) {
            fadsKitServiceLocator.fadsKitRepository()
                .subscribeFullAdVisibilityStateListener(fullAdVisibilityStateListener)
            fadsKitServiceLocator.useCasesModule().interstitialWaterFlow.fAdsKitInterstitialEnable(enable)
            fadsKitServiceLocator.useCasesModule().interstitialWaterFlow.startWaterFlow()
        }
    }

    override fun showInterstitial(placement: String?, tag: String?) {
        fadsKitServiceLocator.fadsKitRepository().storeInterstitialTag(tag)
        fadsKitServiceLocator.fadsKitRepository().storeInterPlacement(placement)
        // Placement and tag are stored even when the show is refused. The show needs ready state 0
        // and no fullscreen ad visible or requested.
        if (isModuleAllowedToShowInter()) {
            fadsKitServiceLocator.useCasesModule().interstitialWaterFlow.showInterstitial()
        }
        LogManager.log(
            LogMessages.INTERSTITIAL_IS_READY.text,
            isInterstitialLoaded(),
            isInterstitialLVisible(),
            isRewardedVisible()
        )
    }

    /**
     * Rewarded
     */
    override fun fAdsKitRewardedEnable(enable: Boolean) {
        // Same gating and ordering as the interstitial enable path.
        if (isConfigReady()) {
            fadsKitServiceLocator.fadsKitRepository()
                .subscribeFullAdVisibilityStateListener(fullAdVisibilityStateListener)
            fadsKitServiceLocator.useCasesModule().rewardedWaterFlow.fAdsKitRewardedEnable(enable)
            fadsKitServiceLocator.useCasesModule().rewardedWaterFlow.startWaterFlow()
        }
    }

    override fun showRewardedVideo(placement: String?, tag: String?) {
        fadsKitServiceLocator.fadsKitRepository().storeRewardPlacement(placement)
        fadsKitServiceLocator.fadsKitRepository().storeRewardTag(tag)
        // The show needs ready state 0, no visible fullscreen ad and no pending interstitial show
        // click.
        if (isModuleAllowedToShowReward()) {
            fadsKitServiceLocator.useCasesModule().rewardedWaterFlow.showRewardedVideo()
        }
        LogManager.log(
            LogMessages.REWARDED_IS_READY.text,
            isRewardedLoaded(),
            isRewardedVisible(),
            isInterstitialLVisible()
        )
    }

    override fun initialize() {
        // Start-up runs only when a consent state exists and only the first time. Any other call
        // just marks that initialization was requested.
        if (fadsKitServiceLocator.requestConfigUseCase().isConsentStateExist() && !isInitialized.get()) {
            isInitialized.set(true)
            initActivityLifecycleCallbacks()
            // Past-init flags are replayed, the request ID is set, the certificate is set up and
            // the config is requested, in that order, only after the advertising ID client reports
            // back.
            initAdvertisingIdClient {
                initFirstInitialState()
                fadsKitServiceLocator.requestConfigUseCase().setUpDefaultUserRequestId()
                fadsKitServiceLocator.networkManager().initCertificate()
                fadsKitServiceLocator.activity?.let {
                    requestConfig(it)
                }
            }
        } else {
            // This is set even when already initialized. isNeedInvokeInitialization still returns
            // false in that case because isInitialized is true.
            isInitializedCalled.set(true)
            LogManager.log(
                LogMessages.CONSENT_PROVIDED_ERROR_MODULE.text,
                fadsKitServiceLocator.requestConfigUseCase().isConsentStateExist()
            )
        }
    }

    private fun isNeedInvokeInitialization(): Boolean {
        // True only for a call deferred by missing consent that has not yet been followed by a
        // successful initialization.
        return isInitializedCalled.get() && !isInitialized.get()
    }

    /**
     * Registers the activity lifecycle callbacks once
     */
    private fun initActivityLifecycleCallbacks() {
        // A lifecycle manager is created only when the locator holds none, so repeated calls do
        // not register the callbacks twice.
        if (fadsKitServiceLocator.lifeCycleManager() == null) {
            val lifeCycleManager = LifeCycleManager(
                { onStart(it) },
                { onResume(it) },
                { onPause(it) },
                { clearData() },
                { onActivityStopped(it) })
            fadsKitServiceLocator.initLifeCycleManager(lifeCycleManager)
            // Registration goes through the application of the locator's activity. Without an
            // activity the manager is stored but not registered.
            fadsKitServiceLocator.activity?.application?.registerActivityLifecycleCallbacks(lifeCycleManager)
        }
    }

    private fun initAdvertisingIdClient(callback: () -> Unit) {
        // The unique ID is set up on the calling thread, while the advertising ID client is
        // created on a background thread and receives the start-up callback.
        fadsKitServiceLocator.deviceModule().deviceManager.initUniqueID()
        fadsKitServiceLocator.taskExecutor().runOnBackgroundThread {
            fadsKitServiceLocator.deviceModule().deviceManager.createAdvertisingIdClient(callback)
        }
    }

    private fun onActivityStopped(activity: Activity) {
        // A non-root activity that stops while the app is in the foreground ends a fullscreen
        // session, so the delegate is told.
        if (!checkIsActivityTheRoot(activity) && !fadsKitServiceLocator.fadsKitRepository().isApplicationBackground()) {
            LogManager.log(LogMessages.ON_STOP.text, activity.localClassName)
            fadsKitServiceLocator.fadsKitRepository().fadsKitDelegate()?.FAdsKitEndedFullscreen()
        }
    }

    /**
     * others func
     */
    private fun addBannerContentToActivity(activity: Activity) {
        fadsKitServiceLocator.fadsUIManager().addContentViewInActivity(
            activity,
            fadsKitServiceLocator.bannerPreCacheManager().getAdBannerSize()
        )
    }

    private fun checkIsActivityTheRoot(activity: Activity): Boolean {
        // An activity counts as root if its canonical class name matches the stored banner root
        // name or it is the same instance as the locator's activity.
        synchronized(this) {
            return fadsKitServiceLocator.fadsUIManager()
                .bannerRootActivityName == activity.javaClass.canonicalName || fadsKitServiceLocator.activity == activity
        }
    }

    private fun checkIsNedShowBanner(activity: Activity) {
        // Shows the banner again only when the stored visible flag is true and banners are
        // enabled, reusing the stored placement and tag.
        val isNeedShow = FadsWrapperState.getFAdsKitBannerSetVisible()?.first ?: false
        val isBannerEnabled = isBannerEnabled()
        if (isNeedShow && isBannerEnabled) {
            showBanner(
                activity,
                FadsWrapperState.getFAdsKitBannerSetVisible()?.second,
                fadsKitServiceLocator.fadsKitRepository().readBannerTag()
            )
        }
    }

    private fun clearData() {
        LogManager.log(LogMessages.CLEAR_DATA.text)
        // A null service locator means the data has already been cleared, so the teardown is not
        // run twice.
        if (FadsKitServiceLocator.serviceLocator == null) {
            return
        }
        // Views are hidden and removed and all three ad types are disabled before tasks stop and
        // the callbacks are unregistered. The locators and factory are then swapped and cleared,
        // and the client callback runs last before being dropped. A failure part way through stops
        // the remaining steps inside trySafety.
        trySafety {
            hideAllViewsData()
            fadsKitServiceLocator.fadsUIManager().removeContentViewFromActivity()
            fAdsKitBannerEnable(null, false)
            fAdsKitInterstitialEnable(false)
            fAdsKitRewardedEnable(false)
            // Reached through the static locator instead of the field.
            FadsKitServiceLocator.serviceLocator?.taskExecutor()?.stopAll()
            fadsKitServiceLocator.activity?.application?.unregisterActivityLifecycleCallbacks(
                fadsKitServiceLocator.lifeCycleManager()
            )
            FadsKitServiceLocator.swap()
            CmpServiceLocator.swap()
            FadsCommonFactory.clearData()
            clearResourceCallback?.invoke()
            LogManager.log(LogMessages.CLEAR_DATA.text, clearResourceCallback)
            clearResourceCallback = null
        }
    }

    private fun hideAllViewsData() {
        if (fadsKitServiceLocator.bannerPreCacheManager().isBannersVisible()) {
            fadsKitServiceLocator.bannerPreCacheManager().hide(true)
            LogManager.log(LogMessages.BANNER_HIDE_ALL_VIEWS_ON_PAUSE.text)
        }
    }

    private fun isBannerEnabled(): Boolean {
        synchronized(this) {
            val isBannerEnabledThroughUserRequest =
                fadsKitServiceLocator.useCasesModule().bannerWaterFlowUseCase.isFAdsKitBannerEnable()
            // A banner counts as enabled if either the use case flag or the flag stored in
            // FadsWrapperState is set.
            val isFullAdEnabledCPPA = FadsWrapperState.getFAdsKitBannerEnable()?.get() ?: false
            return isBannerEnabledThroughUserRequest || isFullAdEnabledCPPA
        }
    }

    @Synchronized
    private fun isConfigReady(): Boolean {
        // The config is treated as ready while no config request is in progress.
        return !fadsKitServiceLocator.requestConfigUseCase().checkIsConfigProceed()
    }

    private fun isInterstitialLEnabled(): Boolean {
        return fadsKitServiceLocator.useCasesModule().interstitialWaterFlow.isFAdsKitInterstitialEnable()
    }

    private fun isFAdsKitRewardedEnable(): Boolean {
        return fadsKitServiceLocator.useCasesModule().rewardedWaterFlow.isFAdsKitRewardedEnable()
    }

    private fun isInterstitialLoaded(): Boolean {
        return fadsKitServiceLocator.useCasesModule().interstitialWaterFlow.isInterstitialLoaded()
    }

    private fun isRewardedLoaded(): Boolean {
        return fadsKitServiceLocator.useCasesModule().rewardedWaterFlow.isRewardedReady()
    }


    private fun isReadyStateSkipByDelay(): Boolean {
        return fadsKitServiceLocator.useCasesModule().interstitialWaterFlow.isReadyStateSkipByDelay()
    }

    private fun isReadyStateSkipByRewarded(): Boolean {
        return fadsKitServiceLocator.useCasesModule().rewardedWaterFlow.isReadyStateSkipByRewarded()
    }

    private fun isInterstitialLVisible(): Boolean {
        return fadsKitServiceLocator.useCasesModule().interstitialWaterFlow.isInterstitialVisible()
    }

    private fun isRewardedVisible(): Boolean {
        return fadsKitServiceLocator.useCasesModule().rewardedWaterFlow.isRewardedVideoVisible()
    }

    /**
     * need check two case
     * - it is first call. (on first showbanner we want to show automatically)
     * - show methos is invoked
     *
     */
    private fun isNeedShowBanner(): Boolean {
        // True when the client asked for the banner to be visible or the pre-cache manager was
        // told to show it automatically.
        return FadsWrapperState.getFAdsKitBannerSetVisible()?.first == true
                || fadsKitServiceLocator.bannerPreCacheManager().isNeedShowBannerAutomatically()
    }

    private fun isTablet(): Boolean {
        // The stored pad flag overrides screen detection only when it is true. False or absent
        // falls back to the device check.
        return if (FadsWrapperState.getFAdsKitSetPad()?.get() == true) true else fadsKitServiceLocator.deviceModule().deviceManager.isTabletScreen()
    }

    private fun isUIAdvertisingHidden(): Boolean {
        return isConfigReady()
                && !isInterstitialLVisible()
                && !isRewardedVisible()
                && !fadsKitServiceLocator.fadsKitRepository().isApplicationBackground()
    }

    /**
     * Creating TimerTask so that the water flows start even if the adapters
     * do not report the end of their initialization in time.
     */
    private fun startTimerAdvertisingSDKTimeOut() {
        try {
            LogManager.log(LogMessages.TIMER_START_ADVERTISING_SDK_INITIALIZATION_TIME_OUT.text)
            // When the task fires, it starts the flows only if some adapter has reported, either
            // through a counted callback or a collected configuration. Example: 3 configurations
            // collected but only 2 callbacks after 3 s, so the count and map are reset and the
            // flows start. With nothing reported it does nothing.
            timerAdvertisingSDKTaskInitializationSDK = object : TimerTask() {
                override fun run() {
                    if (sizeOfInitializedSDK.get() != 0 || mapInitializedSDK.isNotEmpty()) {
                        resetStatusInitializationAdvertisingSDK()
                        checkWhichWaterFlowNeedsToStart()
                    }
                    LogManager.log(LogMessages.TIMER_STOP_ADVERTISING_SDK_INITIALIZATION_TIME_OUT.text)
                }
            }
            timerInitializationAdvertisingSDK.schedule(
                timerAdvertisingSDKTaskInitializationSDK,
                customDelayForTimerAdvertisingSDKTask //  Give adapters 3 seconds to initialize the Advertising SDKs
            )

        } catch (e: Exception) {
            // Timer.schedule throws if the timer was cancelled or the task was already scheduled.
            // The task reference is then cleared and the error logged.
            cancelTimerAdvertisingSDKTimeOut()
            LogManager.log(LogMessages.TIMER_START_ADVERTISING_SDK_INITIALIZATION_TIME_OUT_ERROR.text, e.localizedMessage)
        }

    }

    private fun checkWhichWaterFlowNeedsToStart() {
        // Banner preparation is posted to the banner UI thread, while interstitial and rewarded
        // preparation run on the calling thread.
        prepareWaterFlowBanner()
        prepareWaterFlowInterstitial()
        prepareWaterFlowRewarded()
        LogManager.log(LogMessages.CHECK_WHICH_WATER_FLOW_NEED_TO_START.text)
    }

    private fun checkIsAllNetworksInitialized(initializedSDK: MutableMap<String, FadsAdapterConfiguration>): Boolean {
        // Returns true only when no configuration has been collected and the initialization use
        // case reports no SDKs to initialize for the current settings. An empty map with no
        // activity returns false.
        return initializedSDK.isEmpty().let {
            var isListEmpty = false
            if (it) {
                fadsKitServiceLocator.activity?.let { content ->
                    LogManager.log(LogMessages.CHECK_IS_ALL_NETWORK_READY.text)
                    isListEmpty =
                        FadsCommonFactory.fadsInitializationSDKUseCase(WeakReference(content)).isInitializeSDKsEmpty(
                            fadsKitServiceLocator.fadsKitRepository().getFadsSettings()
                        )
                }
                isListEmpty
            } else {
                false
            }
        }
    }

    private fun fadsAdapterConfigSdkInitializationListener(): FadsAdapterConfigSdkInitializationListener {
        return object : FadsAdapterConfigSdkInitializationListener {
            override fun onInitializationFinished(adapterConfigurations: Map<String, FadsAdapterConfiguration>) {
                // An empty result means no adapter needs initialization, so the timeout is
                // cancelled and the flows start at once. Otherwise configurations are added and
                // counted later by the network listener.
                if (adapterConfigurations.isEmpty()) {
                    cancelTimerAdvertisingSDKTimeOut()
                    checkWhichWaterFlowNeedsToStart()
                } else {
                    mapInitializedSDK.putAll(adapterConfigurations)
                }
            }
        }
    }

    private fun fadsOnNetworkInitializationFinishedListener(): FadsOnNetworkInitializationFinishedListener {
        return FadsOnNetworkInitializationFinishedListener { _, _ ->
            when {
                // When no network needed initialization, the flows start at once and nothing is
                // counted.
                checkIsAllNetworksInitialized(mapInitializedSDK) -> {
                    cancelTimerAdvertisingSDKTimeOut()
                    checkWhichWaterFlowNeedsToStart()
                }
                else -> {
                    sizeOfInitializedSDK.incrementAndGet()
                    // Starts the flows once the callback count equals the number of collected
                    // configurations. For example, with 3 configurations the third callback brings
                    // the count to 3, triggers the start and resets the count and map for the next
                    // run. The count is reset only by resetStatusInitializationAdvertisingSDK.
                    when (mapInitializedSDK.size) {
                        sizeOfInitializedSDK.get() -> {
                            cancelTimerAdvertisingSDKTimeOut()
                            resetStatusInitializationAdvertisingSDK()
                            checkWhichWaterFlowNeedsToStart()
                        }
                    }
                }
            }
        }
    }

    private fun cancelTimerAdvertisingSDKTimeOut() {
        // Cancelling an already run or null task has no effect.
        timerAdvertisingSDKTaskInitializationSDK?.cancel()
        timerAdvertisingSDKTaskInitializationSDK = null
    }

    private fun resetStatusInitializationAdvertisingSDK() {
        // Clearing both together keeps the next run's comparison of callback count against map
        // size starting from zero.
        mapInitializedSDK.clear()
        sizeOfInitializedSDK.set(0)
    }

    private fun initFirstInitialState() {
        // Flags set before initialization are replayed inside one trySafety, so a failure skips
        // the rest of the replay. The session event below is sent in any case.
        trySafety {

            FadsWrapperState.getFAdsKitEnableLogs()?.let {
                val state = it.get()
                fAdsKitEnableLogs(state)
                LogManager.log(LogMessages.APPLY_FLAGS_BEFORE_INIT_LOGS.text, (state))
            }

            FadsWrapperState.readUserId()?.let {
                fadsKitSetUserIdFromClient(it)
            }
            FadsWrapperState.getListener()?.let {
                fAdsKitSetDelegate(it)
                LogManager.log(LogMessages.APPLY_FLAGS_BEFORE_INIT_LOGS.text, it)
            }
            fAdsKitSetURLs(
                FadsWrapperState.readFAdsKitSetURLConfig(),
                FadsWrapperState.readFAdsKitSetURLStat()
            )
            FadsWrapperState.getFAdsKitSetPad()?.let {
                fAdsKitSetPad(it.get())
                LogManager.log(LogMessages.APPLY_FLAGS_BEFORE_INIT_IS_PAD.text, it)
            }
            FadsWrapperState.getFAdsKitBannerEnable()?.let {
                // The banner enable flag is replayed only when an activity is available.
                fadsKitServiceLocator.activity?.let { act ->
                    fAdsKitBannerEnable(act, it.get())
                }
            }
            FadsWrapperState.getFAdsKitInterstitialEnable()?.let {
                // If the config is not ready yet these enable calls change nothing;
                // prepareWaterFlowInterstitial and prepareWaterFlowRewarded read the same stored
                // flags again once the flows are checked.
                fAdsKitInterstitialEnable(it.get())
                LogManager.log(LogMessages.INTERSTITIAL_ENABLE_BEFORE_INIT_SDK.text, it.get())
            }
            FadsWrapperState.getFAdsKitRewardedEnable()?.let {
                fAdsKitRewardedEnable(it.get())
                LogManager.log(LogMessages.REWARDED_ENABLE_BEFORE_INIT_SDK.text, it.get())
            }
            FadsWrapperState.getFAdsKitBannerSetVisible()?.let {
                // A stored visible flag shows the banner with the stored placement; a false flag
                // hides it.
                if (it.first) {
                    fadsKitServiceLocator.activity?.let { act ->
                        showBanner(act, it.second, fadsKitServiceLocator.fadsKitRepository().readBannerTag())
                    }
                } else {
                    hideBanner(it.second, fadsKitServiceLocator.fadsKitRepository().readBannerTag())
                }

            }
            LogManager.log(LogMessages.APPLY_FLAGS_BEFORE_INIT.text)

        }
        // Sent after the replay, even when the replay failed.
        fadsKitServiceLocator.useCasesModule().userSessionUseCase.sendEvent()
    }

    private fun prepareWaterFlowBanner() {
        // The whole check runs on the banner UI thread, so config readiness is read at the moment
        // it runs, not when it was posted.
        fadsKitServiceLocator.taskExecutor().runOnUiThreadBanner {
            val isEnableBannerWf = isBannerEnabled()
            LogManager.log(LogMessages.BANNER_PREPARE_WF.text, isConfigReady(), isEnableBannerWf)
            if (isConfigReady()) {
                LogManager.log(LogMessages.BANNER_IS_NEED_SHOW.text, isNeedShowBanner())
                fadsKitServiceLocator.activity?.let { activity ->
                    if (isEnableBannerWf) {
                        fAdsKitBannerEnable(activity, true)
                    } else {
                        if (FadsWrapperState.getFAdsKitBannerEnable()?.get() == true) {
                            fAdsKitBannerEnable(activity, true)
                        }
                    }

                    LogManager.log(
                        LogMessages.BANNER_PREPARE_WF_AFTER.text,
                        isNeedShowBanner(),
                        fadsKitServiceLocator.useCasesModule().bannerWaterFlowUseCase.currentWaterFlowState()
                    )

                    // Checked again after the enable call, so a visibility request or automatic
                    // show set during enabling is honoured.
                    if (isNeedShowBanner()) {
                        showBanner(
                            activity,
                            FadsWrapperState.getFAdsKitBannerSetVisible()?.second,
                            fadsKitServiceLocator.fadsKitRepository().readBannerTag())
                    }
                }
            }
        }
    }

    private fun prepareWaterFlowInterstitial() {
        // The enabled state is subscribed first, then the flow starts if either the use case or
        // the stored flag enables it.
        fadsKitServiceLocator.useCasesModule().interstitialWaterFlow.subscribeInterstitialEnabledState()
        if (isInterstitialLEnabled() || FadsWrapperState.getFAdsKitInterstitialEnable()?.get() == true) {
            startInterstitialWaterFlow(true)
        }
    }

    private fun prepareWaterFlowRewarded() {
        // Same order as the interstitial preparation.
        fadsKitServiceLocator.useCasesModule().rewardedWaterFlow.subscribeRewardedEnabledState()
        if (isFAdsKitRewardedEnable() || FadsWrapperState.getFAdsKitRewardedEnable()?.get() == true) {
            startRewardedWaterFlow(true)
        }
    }

    private fun startInterstitialWaterFlow(isEnable: Boolean) {
        val isAllowed = FadsWrapperState.getFAdsKitInterstitialEnable()?.get() == true || isEnable
        LogManager.log(
            LogMessages.INTERSTITIAL_START_WF_CHECK_PARAMS.text, isAllowed,
            fadsKitServiceLocator.useCasesModule().interstitialWaterFlow.currentWaterFlowState(),
            fadsKitServiceLocator.useCasesModule().interstitialWaterFlow.needSendRequestWithoutTimer()
        )
        // The first matching case wins. An idle flow in state NONE is enabled, a visible ad arms
        // the closed-callback timer, and otherwise a flow that needs a request without a timer is
        // re-enabled.
        when {
            isAllowed && fadsKitServiceLocator.useCasesModule().interstitialWaterFlow.currentWaterFlowState() == WaterFlowState.NONE -> {
                fAdsKitInterstitialEnable(true)
            }
            isInterstitialLVisible() -> {
                checkIfCallbackClosedDoNotReceived("interstitial")
            }
            fadsKitServiceLocator.useCasesModule().interstitialWaterFlow.needSendRequestWithoutTimer() -> {
                fAdsKitInterstitialEnable(true)
            }
        }
    }

    private fun startRewardedWaterFlow(isEnable: Boolean) {
        val isAllowed = FadsWrapperState.getFAdsKitRewardedEnable()?.get() == true || isEnable
        LogManager.log(
            LogMessages.REWARDED_START_WF_CHECK_PARAMS.text, isAllowed,
            fadsKitServiceLocator.useCasesModule().rewardedWaterFlow.currentWaterFlowState(),
            fadsKitServiceLocator.useCasesModule().rewardedWaterFlow.needSendRequestWithoutTimer()
        )
        // Same case order as the interstitial start.
        when {
            isAllowed && fadsKitServiceLocator.useCasesModule().rewardedWaterFlow.currentWaterFlowState() == WaterFlowState.NONE -> {
                fAdsKitRewardedEnable(true)
            }
            isRewardedVisible() -> {
                checkIfCallbackClosedDoNotReceived("rewarded")
            }
            fadsKitServiceLocator.useCasesModule().rewardedWaterFlow.needSendRequestWithoutTimer() -> {
                fAdsKitRewardedEnable(true)
            }
        }
    }

    /**
     * Hides the banners while a fullscreen ad show has been requested.
     */
    private fun protectionForEmptyFullscreen() {
        // Banners are hidden only when a show of either fullscreen type has been requested.
        when {
            fadsKitServiceLocator.useCasesModule().interstitialWaterFlow.isInterstitialShowClicked()
                    || fadsKitServiceLocator.useCasesModule().rewardedWaterFlow.isRewardedShowClicked() -> {
                hideAllViewsData()
                LogManager.log(LogMessages.START_DELAY_PROTECTION_FOR_FULL_AD.text)
            }
        }
    }

    private fun isModuleAllowedToShowInter(): Boolean {
        // Calling the ready state also logs it. Beyond state 0, a pending rewarded show click
        // blocks the interstitial.
        return (isInterstitialLEnabled() && fAdsKitInterstitialReadyState() == 0 && !isInterstitialLVisible() && !isRewardedVisible() && !fadsKitServiceLocator.useCasesModule().rewardedWaterFlow.isRewardedShowClicked())
    }

    private fun isModuleAllowedToShowReward(): Boolean {
        // Beyond state 0, a pending interstitial show click blocks the rewarded video.
        return (isFAdsKitRewardedEnable() && fAdsKitRewardedReadyState() == 0 && !isRewardedVisible() && !isInterstitialLVisible() && !fadsKitServiceLocator.useCasesModule().interstitialWaterFlow.isInterstitialShowClicked())
    }

    private fun checkIfCallbackClosedDoNotReceived(typeWf: String) {
        // Any string other than the two flow names does nothing.
        when {
            typeWf == "interstitial" -> {
                fadsKitServiceLocator.useCasesModule().interstitialWaterFlow.startTimerIfCallbackClosedDoNotReceived()
            }
            typeWf == "rewarded" -> {
                fadsKitServiceLocator.useCasesModule().rewardedWaterFlow.startTimerIfCallbackClosedDoNotReceived()
            }
        }
    }
}
