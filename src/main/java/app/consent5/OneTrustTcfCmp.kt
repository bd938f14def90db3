/*
 * Drives the OneTrust consent flow and reports each outcome as TcfConsentData through the TCF
 * proxy. initialize builds the headless SDK for a FragmentActivity, arms a timeout and starts the
 * SDK; showConsentForm then puts the banner dialog on screen. Banner clicks return through
 * onClickedStateChanged, since the instance registers with OneTrustClickedStateNotifier when it is
 * built. The SDK handle, the weak activity and dialog references and the in-progress flag are
 * shared state. Accept-all, timeout and reinitialization clear them, so later clicks or form
 * requests find no SDK and only report or log.
 */
package app.consent5

import ads.tcf.TcfConsentData
import ads.tcf.TcfDataModel
import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import app.ads2.ProxyTasksManager
import com.lanbezo.fadscontroler.FadsLogger
import com.lanbezo.fadscontroler.isNotBlank
import com.lanbezo.fadscontroler.isNotNullOrBlank
import com.lanbezo.fadscontroler.tcfconsentonetrust.presentation.FAdsTCFOneTrustBannerDialogFragment
import com.lanbezo.fadscontroler.tcfconsentonetrust.presentation.FAdsTCFOneTrustProxy
import com.onetrust.otpublishers.headless.Public.OTCallback
import com.onetrust.otpublishers.headless.Public.OTEventListener
import com.onetrust.otpublishers.headless.Public.OTPublishersHeadlessSDK
import consent.banner.ConsentBannerGate
import fads.tcf.consent.ClickedStateListener
import fads.tcf.consent.ConsentPreferenceCache
import fads.tcf.consent.OneTrustClickedState
import fads.tcf.consent.OneTrustClickedStateNotifier
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import tcf.TcfConsentApi
import tcf.TimeoutTimer

/**
 * Основная интеграция OneTrust SDK
 */
class OneTrustTcfCmp : TcfConsentApi, ClickedStateListener {

    /**
     * Held weakly so the activity can still be collected; each get() may return null. That null
     * becomes a reportNullActivity log or a null activity passed to resolveBannerState.
     */
    private var activityRef: WeakReference<FragmentActivity>? = null
    private var oneTrustSdk: OTPublishersHeadlessSDK? = null
    private var dialogRef: WeakReference<DialogFragment>? = null
    private var timeoutTimer: TimeoutTimer? = TimeoutTimer()
    /**
     * True from scheduleTimeout until accept-all or resetState. handleTimeout checks it, so
     * accepting before the timer fires makes the timeout do nothing.
     */
    private val consentInProgress = AtomicBoolean()

    private val requestFactory = ConsentBannerGate()
    private val tcfProxy = FAdsTCFOneTrustProxy()

    private val preferenceCenterRequested = AtomicBoolean()

    /**
     * A missing SDK and a shouldShowBanner answer of false or null are treated alike: a non-error
     * result goes through sendConsentData and nothing is shown. Otherwise the banner also needs a
     * non-blank cached id, or error 1051 is reported.
     */
    private fun showBannerIfNeeded(dataModel: TcfDataModel) {
        if (oneTrustSdk == null || oneTrustSdk?.shouldShowBanner() != true) {
            sendBannerNotShown()
            return
        }

        if (ConsentPreferenceCache.currentId.isNotNullOrBlank()) {
            showBanner(dataModel)
        } else {
            sendNullResponseError()
        }
    }

    private fun sendNullResponseError() {
        val consentData = TcfConsentData(
            consentStatus = requestFactory.resolveBannerState(activityRef?.get(), oneTrustSdk),
            tcfType = "TCF_ONETRUST",
            isError = true,
            errorCode = "1051",
            errorMessage = "ResponseData from tcf is null."
        )
        tcfProxy.updateConsentData(consentData)
    }

    private fun sendBannerNotShown() {
        val consentData = TcfConsentData(
            consentStatus = requestFactory.resolveBannerState(activityRef?.get(), oneTrustSdk),
            tcfType = "TCF_ONETRUST",
            isError = false,
            errorCode = null,
            errorMessage = null
        )
        tcfProxy.sendConsentData(consentData)
        FadsLogger.writeLog("FAdsTCFCmpOneTrustSDK:  + fAdsShowTCFConsentDialog error in shouldShowBanner")
    }

    /**
     * The checks run in order. A null or finishing activity gives 1050; an activity that is not a
     * FragmentActivity gives 1052, because the dialog needs its support fragment manager.
     */
    private fun showBanner(dataModel: TcfDataModel) {
        val currentActivity = dataModel.activity

        if (currentActivity != null && !currentActivity.isFinishing) {
            if (currentActivity !is FragmentActivity) {
                sendNotFragmentActivityError()
                return
            }

            val fragmentManager = currentActivity.supportFragmentManager
            val existingFragment =
                fragmentManager.findFragmentByTag("fads_one_trust_banner_fragment")

            // The fixed tag means a repeat request while a banner is attached only logs.
            if (existingFragment == null) {
                showBannerDialog(fragmentManager)
            } else {
                logAlreadyShowing()
            }
        } else {
            sendActivityNullError()
        }
    }

    private fun createErrorData(code: String, message: String): TcfConsentData {
        return TcfConsentData(
            consentStatus = requestFactory.resolveBannerState(activityRef?.get(), oneTrustSdk),
            tcfType = "TCF_ONETRUST",
            isError = true,
            errorCode = code,
            errorMessage = message
        )
    }

    private fun sendNotFragmentActivityError() {
        val consentData =
            createErrorData("1052", "Activity is not FragmentActivity")
        tcfProxy.updateConsentData(consentData)
    }

    private fun logAlreadyShowing() {
        FadsLogger.writeLog("FAdsTCFCmpOneTrustSDK:  + error, dialog already showing.")
    }

    /**
     * Not cancelable, so back press and outside touches do not close it. After show, the resolved
     * banner state is passed to reportErrorCode.
     */
    private fun showBannerDialog(fragmentManager: FragmentManager) {
        val fragment = FAdsTCFOneTrustBannerDialogFragment.newInstance()
        fragment.isCancelable = false
        dialogRef = WeakReference(fragment)
        fragment.show(
            fragmentManager,
            "fads_one_trust_banner_fragment"
        )
        tcfProxy.reportErrorCode(
            requestFactory.resolveBannerState(activityRef?.get(), oneTrustSdk)
        )
    }

    /**
     * Registering here means clicks reach onClickedStateChanged even before initialize, where they
     * are only logged because the SDK is still null.
     */
    init {
        OneTrustClickedStateNotifier.addListener(this)
    }

    /**
     * Any earlier session is torn down first, then a fresh SDK is built for the activity. The
     * unchecked cast means a plain Activity throws ClassCastException, which the catch only logs;
     * a null activity is only logged.
     */
    override fun initialize(fAdsTCFDataModel: TcfDataModel) {
        try {
            fAdsTCFDataModel.activity?.let {
                resetState()
                val fragmentActivity = it as FragmentActivity
                activityRef = WeakReference(fragmentActivity)
                oneTrustSdk = OTPublishersHeadlessSDK(it)
                tcfProxy.configureSdkLogging(fAdsTCFDataModel)
                requestConsentDialog(fAdsTCFDataModel, fragmentActivity)

            } ?: reportNullActivity()

        } catch (e: Throwable) {
            FadsLogger.writeLog("FAdsTCFCmpOneTrustSDK:  + requestTCFConsentDialog error: %s", e.localizedMessage)
        }
    }

    /**
     * Clearing the flag first makes a later timer callback return early. dismissDialog also drops
     * the SDK reference, which is why saveConsent is called before this.
     */
    private fun onAcceptAll() {
        FadsLogger.writeLog("FAdsTCFCmpOneTrustSDK: onBannerClickedAcceptAll")

        consentInProgress.set(false)
        dismissDialog()
        tcfProxy.saveConsentData(
            TcfConsentData(
                consentStatus = 6,
                tcfType = "TCF_ONETRUST",
                isError = false,
                errorCode = null,
                errorMessage = null
            )
        )
    }

    private fun reportNullActivity() {
        FadsLogger.writeLog("FAdsTCFCmpOneTrustSDK:  error, invokeErrorInCaseNullActivity")
    }

    /**
     * A blank CDN location or domain stops here with only a log: no listener, no timer, no result.
     * For valid data the timeout is armed before startSDK, so a start that never completes still
     * ends in the timeout result.
     */
    private fun requestConsentDialog(dataModel: TcfDataModel, activity: FragmentActivity) {
        if (isDataModelValid(dataModel)) {
            val startOption = tcfProxy.buildSdkParams(dataModel).build()
            oneTrustSdk?.apply {
                addEventListener(activity, createEventListener())

                scheduleTimeout()

                startSDK(
                    dataModel.oneTrustCdnLocation,
                    dataModel.oneTrustDomain,
                    tcfProxy.createOnTrustLocale(dataModel),
                    startOption,
                    createCallback()
                )
            }

            FadsLogger.writeLog("FAdsTCFCmpOneTrustSDK:  + requestTCFConsentDialog: %s", dataModel.toString())

        } else {
            FadsLogger.writeLog(
                "FAdsTCFCmpOneTrustSDK:  + requestTCFConsentDialog error in FAdsTCFDataModel: %s",
                dataModel.toString()
            )
        }
    }

    private fun scheduleTimeout() {
        consentInProgress.set(true)
        timeoutTimer?.schedule { handleTimeout() }
    }

    /**
     * Acts only if neither accept-all nor a reset came first. It tears the session down and sends
     * status 4 with error 5555 through deleteConsentData.
     */
    private fun handleTimeout() {
        if (!consentInProgress.get()) return
        resetState()
        val consentData = TcfConsentData(
            consentStatus = 4,
            tcfType = "TCF_ONETRUST",
            isError = true,
            errorCode = "5555",
            errorMessage = "timeout"
        )
        tcfProxy.deleteConsentData(consentData)
    }

    /**
     * dismissDialog already drops the SDK; clearing the flag here turns a pending timeout into a
     * no-op.
     */
    private fun resetState() {
        dismissDialog()
        oneTrustSdk = null
        consentInProgress.set(false)
    }

    override fun resetConsent(fAdsTCFDataModel: TcfDataModel) {
        val currentActivity = fAdsTCFDataModel.activity
        currentActivity?.let {
            ProxyTasksManager.getInstance(currentActivity).executeTask {
                clearSdkData(currentActivity)
            }
        }
    }

    /**
     * Works even after a reset has dropped the SDK, by building a new one that then stays stored
     * in oneTrustSdk.
     */
    private fun clearSdkData(activity: Activity) {
        if (oneTrustSdk == null) {
            oneTrustSdk = OTPublishersHeadlessSDK(activity)
        }

        oneTrustSdk?.clearOTSDKData()
        FadsLogger.writeLog("FAdsTCFCmpOneTrustSDK:  + clearOTSDKData is ok.")
    }

    /**
     * Does nothing without an SDK left by initialize. A non-AppCompatActivity makes the cast
     * throw, and the error is logged.
     */
    override fun showPreferenceCenter(fAdsTCFDataModel: TcfDataModel) {
        try {
            if (fAdsTCFDataModel.activity != null) {
                preferenceCenterRequested.set(true)
                oneTrustSdk?.showPreferenceCenterUI(fAdsTCFDataModel.activity as AppCompatActivity)
            } else {
                reportNullActivity()
            }
        } catch (e: Throwable) {
            FadsLogger.writeLog("FAdsTCFCmpOneTrustSDK:  + fAdsShowPreferenceCenter error: %s", e.localizedMessage)
        }
    }

    override fun showConsentForm(fAdsTCFDataModel: TcfDataModel) {
        try {
            if (fAdsTCFDataModel.activity != null) {
                showBannerIfNeeded(fAdsTCFDataModel)
            } else {
                reportNullActivity()
            }
        } catch (e: Throwable) {
            FadsLogger.writeLog("FAdsTCFCmpOneTrustSDK:  + fAdsShowTCFConsentDialog error: %s", e.localizedMessage)
        }
    }

    /**
     * The preference cache is cleared only when a dialog was still referenced, but all three
     * references are nulled in every case. This ends the session that click handling relies on.
     */
    private fun dismissDialog() {
        try {
            dialogRef?.get()?.apply {
                dismiss()
                ConsentPreferenceCache.clearCache()
            }
            dialogRef = null
            activityRef = null
            oneTrustSdk = null
        } catch (e: Throwable) {
            FadsLogger.writeLog("FAdsTCFCmpOneTrustSDK: dismissDialog error: %s", e.localizedMessage)
        }
    }

    /**
     * Clicks are only logged once the SDK is gone, such as after accept-all or a timeout. Manage
     * settings and manage vendors both open the preference center on the stored activity.
     */
    override fun onClickedStateChanged(state: OneTrustClickedState) {
        if (oneTrustSdk != null) {
            when (state) {
                OneTrustClickedState.ACCEPT_ALL -> {
                    oneTrustSdk?.saveConsent("Banner - Allow All")
                    onAcceptAll()
                }

                OneTrustClickedState.MANAGE_SETTINGS -> {
                    activityRef?.get()?.let {
                        oneTrustSdk?.showPreferenceCenterUI(it)
                    } ?: reportNullActivity()
                }

                OneTrustClickedState.MANAGE_VENDORS -> {
                    activityRef?.get()?.let {
                        // Registered before showPreferenceCenterUI; false limits the callbacks to
                        // fragments of this manager, not nested child managers.
                        it.supportFragmentManager
                            .registerFragmentLifecycleCallbacks(
                                tcfProxy.findVendorListViewAndClick(),
                                false
                            )

                        oneTrustSdk?.showPreferenceCenterUI(it)
                    } ?: reportNullActivity()
                }

                else -> FadsLogger.writeLog("FAdsTCFCmpOneTrustSDK: onEvent is empty.")
            }
        } else {
            FadsLogger.writeLog("FAdsTCFCmpOneTrustSDK: onEvent error, oTPublishersHeadlessSDK is null")
        }
    }

    private fun createEventListener(): OTEventListener {
        return object : OTEventListener {}
    }

    private fun createCallback(): OTCallback {
        return object : OTCallback {
        }
    }

    private fun isDataModelValid(dataModel: TcfDataModel): Boolean {
        return dataModel.oneTrustCdnLocation.isNotBlank()
                && dataModel.oneTrustDomain.isNotBlank()
    }

    private fun sendActivityNullError() {
        tcfProxy.updateConsentData(
            createErrorData("1050", "Activity is null.")
        )
    }
}
