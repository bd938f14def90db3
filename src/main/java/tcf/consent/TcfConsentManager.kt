/*
 * Drives the xCMP consent flow and reports each outcome as TcfConsentData to the callback held by
 * ConsentController. initialize resets the timeout flag, picks the store and request parameters
 * and requests consent info. It then either loads the consent form, caching it in consentDialog,
 * or reports the state directly. showConsentForm and showPreferenceCenter later display forms and
 * turn their dismissal into callbacks. Each SDK request runs under the shared timeout guard, which
 * the SDK callback stops; once the guard fires, timedOut suppresses the gated notifications until
 * the next initialize.
 */
package tcf.consent

import android.app.Activity
import android.content.Context
import app.ads2.ProxyTasksManager
import app.consent3.ConsentController
import com.lanbezo.fadscontroler.FadsLogger
import com.lanbezo.fadscontroler.truncateParam
import com.dalmelio.xcmp.XCmpSDK
import com.dalmelio.xcmp.data.ConsentRequestParameters
import com.dalmelio.xcmp.data.common.remote.dto.FormError
import com.dalmelio.xcmp.data.state.remote.Store
import com.dalmelio.xcmp.domain.ConsentInformation
import com.dalmelio.xcmp.presentation.dialog.ConsentDialog
import ads.tcf.TcfConsentData
import ads.tcf.TcfDataModel
import tcf.TcfConsentApi
import tcf.TimeoutTimer
import java.util.concurrent.atomic.AtomicBoolean

class TcfConsentManager : TcfConsentApi {

    /**
     * Set only when loadConsentForm succeeds and cleared by clearFormData, so showConsentForm can
     * show a form only between a successful load and the next error, dismissal or state report.
     */
    private var consentDialog: ConsentDialog? = null
    /**
     * One timer shared by the request and form-load steps; each step schedules it before calling
     * the SDK and cancels it in both SDK callbacks and in its catch block.
     */
    private var timeoutGuard: TimeoutTimer? = TimeoutTimer()
    /**
     * Set by onTimeout and cleared only by initialize; while set, each notify method that checks
     * isActive returns without calling the callback, so late SDK results after a timeout are
     * dropped.
     */
    private val timedOut = AtomicBoolean(false)

    /**
     * Forwards an error payload to the callback's onConsentGranted, and only while no timeout has
     * occurred.
     */
    private fun notifyError(data: TcfConsentData) {
        if (!isActive()) return

        ConsentController.getCallback()?.onConsentGranted(data)
    }

    /**
     * Clears the cached dialog and cancels the guard first, then builds an error payload; with a
     * null activity the status is toConsentStatus(null, 0), which is 0, and the user id is empty.
     */
    private fun reportError(
        activity: Activity?,
        code: String,
        message: String
    ) {
        clearFormData()

        val info = activity?.let { getConsentInfo(it) }
        val data = TcfConsentData(
            ConsentStatusReader.toConsentStatus(activity, info?.consentStatus() ?: 0),
            "TCF_xCMP",
            true,
            code,
            message,
            info?.cmpUserId() ?: ""
        )

        notifyError(data)
    }

    /**
     * Runs when the preference center is shown; unlike the gated notify methods it does not check
     * isActive, so it fires even after a timeout.
     */
    private fun notifyPreferenceCenter(activity: Activity) {
        val info = getConsentInfo(activity)
        val callback = ConsentController.getCallback()
        callback?.let {
            val data = TcfConsentData(
                ConsentStatusReader.toConsentStatus(activity, info.consentStatus()),
                "TCF_xCMP",
                false,
                null,
                null,
                info.cmpUserId()
            )
            FadsLogger.writeLog(
                "FAdsTCFxCMPsdk onShowPreferenceCenter: %s", data
            )
            it.onConsentShown(data)
        }
    }

    private fun notifyDismissed(data: TcfConsentData) {
        if (!isActive()) return

        ConsentController.getCallback()?.onConsentDismissed(data)
    }

    private fun notifyUpdated(data: TcfConsentData) {
        if (!isActive()) return

        ConsentController.getCallback()?.onConsentDenied(data)
    }

    private fun getConsentInfo(activity: Activity) = XCmpSDK.consentInfo(activity)

    /**
     * Not gated by isActive because onTimeout sets timedOut before calling it; a gate here would
     * drop the timeout report.
     */
    private fun notifyTimeout(data: TcfConsentData) {
        ConsentController.getCallback()?.onConsentReset(data)
    }

    /**
     * Not gated, so the destroyed-activity report reaches onConsentDismissed even after a timeout.
     */
    private fun notifyDestroyed(data: TcfConsentData) {
        ConsentController.getCallback()?.onConsentDismissed(data)
    }

    /**
     * Builds a non-error dismissal payload; with a null activity the status is -1 and the user id
     * is empty, and the cached form is cleared after the callback.
     */
    private fun onFormDismissed(activity: Activity?) {

        val tcfStatus: Int
        val userId: String

        if (activity != null) {
            val info = getConsentInfo(activity)
            userId = info.cmpUserId()
            tcfStatus = ConsentStatusReader.toConsentStatus(activity, info.consentStatus())
        } else {
            FadsLogger.writeLog("FAdsTCFxCMPsdk TCF Dismissed with errors: %s ", this)
            tcfStatus = -1
            userId = ""
        }

        FadsLogger.writeLog("FAdsTCFxCMPsdk TCF Dismissed without errors: $tcfStatus")
        val data = TcfConsentData(
            tcfStatus,
            "TCF_xCMP",
            false,
            null,
            null,
            userId
        )
        notifyDismissed(data)

        clearFormData()
    }

    /**
     * The status computed here is only logged; the request itself works from consentInfo.
     */
    private fun startRequest(activity: Activity, params: ConsentRequestParameters) {
        val consentInfo = getConsentInfo(activity)
        val tcfStatus =
            ConsentStatusReader.toConsentStatus(activity, getConsentInfo(activity).consentStatus())
        FadsLogger.writeLog("FAdsTCFxCMPsdk Current TCF status before the request: $tcfStatus")
        requestConsentInfo(activity, params, consentInfo)
    }

    private fun loadAvailableTCFForm(
        activity: Activity,
        consentInfo: ConsentInformation
    ) {
        val tcfStatus = ConsentStatusReader.toConsentStatus(activity, consentInfo.consentStatus())
        val isFormAvailable = consentInfo.isConsentFormAvailable()
        FadsLogger.writeLog("FAdsTCFxCMPsdk TCF consent state info updated success %s, canRequestAds: %s", tcfStatus, consentInfo.isCanRequestAds())

        FadsLogger.writeLog("FAdsTCFxCMPsdk TCF consent state info updated success, isConsentFormAvailable: $isFormAvailable")

        // The guard covers loadConsentForm; a form error reports the SDK's code, and an exception
        // thrown by the call itself reports 5005 with an empty message.
        try {
            startTimeoutGuard(activity)
            FadsLogger.writeLog("FAdsTCFxCMPsdk start timeout protection in case loadConsentForm.")
            XCmpSDK.loadConsentForm(activity, {
                stopTimeoutGuard()
                consentDialog = it

                // Passes the status read from consentInfo, not a fresh one;
                // handleConsentInfoUpdated maps it after re-reading whether consent is required.
                handleConsentInfoUpdated(activity, consentInfo.consentStatus())

            }, { error ->
                stopTimeoutGuard()
                val errorCode = error.errorCode.toString()
                val errorMessage = error.message
                FadsLogger.writeLog("FAdsTCFxCMPsdk Current TCF state, loadConsentForm error: $errorCode / $errorMessage")
                reportError(activity, errorCode, truncateParam(errorMessage) ?: "")
            })
        } catch (e: Exception) {
            stopTimeoutGuard()
            reportError(activity, "5005", "")
            FadsLogger.writeLog("FAdsTCFxCMPsdk loadAvailableTCFForm error ${e.localizedMessage}")
        }
    }

    /**
     * With no form to show, the state is reported at once through notifyUpdated and no dialog is
     * cached.
     */
    private fun handleFormUnavailable(
        context: Context,
        consentInfo: ConsentInformation
    ) {
        FadsLogger.writeLog("FAdsTCFxCMPsdk TCF consent state info updated success consentFormNotAvailable.")
        val tcfStatus = ConsentStatusReader.toConsentStatus(context, consentInfo.consentStatus())
        val data = TcfConsentData(
            tcfStatus,
            "TCF_xCMP",
            false,
            null,
            null,
            consentInfo.cmpUserId()
        )

        notifyUpdated(data)
    }

    /**
     * Re-reads consent info to choose the callback: raw status 2 goes to notifyRequired, anything
     * else to notifyUpdated. Both payloads map the passed-in status, e.g. 3 with stored type
     * obtained-all becomes 6.
     */
    private fun handleConsentInfoUpdated(activity: Activity, consentStatus: Int) {
        val info = XCmpSDK.consentInfo(activity)
        if (ConsentStatusReader.isConsentRequired(info)) {
            val data = TcfConsentData(
                ConsentStatusReader.toConsentStatus(activity, consentStatus),
                "TCF_xCMP",
                false,
                null,
                null,
                info.cmpUserId()
            )
            notifyRequired(data)
        } else {
            FadsLogger.writeLog("FAdsTCFxCMPsdk TCF consent state info updated success, state is NotApplied, canRequestAds: %s", info.isCanRequestAds())
            val data = TcfConsentData(
                ConsentStatusReader.toConsentStatus(activity, consentStatus),
                "TCF_xCMP",
                false,
                null,
                null,
                info.cmpUserId()
            )
            notifyUpdated(data)
        }
    }

    /**
     * When the info update succeeds, form availability decides between loading the form and
     * reporting directly; SDK errors report their own code, and an exception from the call reports
     * 5004.
     */
    private fun requestConsentInfo(
        activity: Activity,
        params: ConsentRequestParameters,
        consentInfo: ConsentInformation
    ) {
        try {
            startTimeoutGuard(activity)
            FadsLogger.writeLog("FAdsTCFxCMPsdk start timeout protection in case requestConsentInfoUpdate.")

            consentInfo.requestConsentInfo(
                activity,
                params, {
                    stopTimeoutGuard()
                    if (consentInfo.isConsentFormAvailable()) {
                        loadAvailableTCFForm(activity, consentInfo)
                    } else {
                        handleFormUnavailable(activity, consentInfo)
                    }
                }, { error ->
                stopTimeoutGuard()
                FadsLogger.writeLog("FAdsTCFxCMPsdk TCF consent state info updated with error :${error.errorCode} / ${error.message}")
                reportError(
                    activity,
                    error.errorCode.toString(),
                    truncateParam(error.message) ?: ""
                )
            }
            )
        } catch (error: Exception) {
            stopTimeoutGuard()
            reportError(activity, "5004", truncateParam(error.localizedMessage) ?: "")
            FadsLogger.writeLog("FAdsTCFxCMPsdk updateTCFStatus error ${error.localizedMessage}")
        }
    }

    /**
     * Gated by isActive; tells the callback through onConsentLoaded just before the cached dialog
     * is shown.
     */
    private fun notifyFormAboutToShow(activity: Activity) {
        if (!isActive()) return

        val consentInfo = getConsentInfo(activity)
        val callback = ConsentController.getCallback()
        if (callback != null) {
            val data = TcfConsentData(
                ConsentStatusReader.toConsentStatus(activity, consentInfo.consentStatus()),
                "TCF_xCMP",
                false,
                null,
                null,
                consentInfo.cmpUserId()
            )
            callback.onConsentLoaded(data)
        }
    }

    private fun handleDismissError(
        error: FormError?,
        activity: Activity?
    ) {
        // Error code 3 while consent is still required: the form was visible but the activity was destroyed.
        if (error != null
            && error.errorCode == 3
            && ConsentStatusReader.isConsentRequired(activity?.let { XCmpSDK.consentInfo(it) })
        ) {
            // activity is non-null here: with a null activity the info is null, null never equals
            // 2, so isConsentRequired is false.
            onActivityDestroyed(activity)
        } else {
            onFormDismissedWithError(activity, error)
        }
    }

    private fun onFormDismissedWithError(
        activity: Activity?,
        error: FormError?
    ) {
        // A null error gives code -1 and empty text; a null activity gives raw status -1, which
        // toConsentStatus maps through its else branch to -1.
        val errorCode: String = error?.errorCode?.toString() ?: "-1"
        val errorText: String = error?.message ?: ""
        FadsLogger.writeLog("FAdsTCFxCMPsdk Current TCF state, Consent Form Dismissed with errors: $errorCode / $errorText")

        val status: Int
        val cmpUserId: String

        if (activity != null) {
            val info = getConsentInfo(activity)
            cmpUserId = info.cmpUserId()
            status = info.consentStatus()
        } else {
            status = -1
            cmpUserId = ""
        }

        val data = TcfConsentData(
            ConsentStatusReader.toConsentStatus(activity, status),
            "TCF_xCMP",
            true,
            errorCode,
            truncateParam(errorText),
            cmpUserId
        )
        notifyDismissed(data)
    }

    /**
     * Reports the fixed code 5002 with the error flag set; callers must pass a non-null activity
     * or the !! throws.
     */
    private fun onActivityDestroyed(activity: Activity?) {
        FadsLogger.writeLog("FAdsTCFxCMPsdk onDestroyStrategy")
        val info = XCmpSDK.consentInfo(activity!!)
        val data = TcfConsentData(
            ConsentStatusReader.toConsentStatus(activity, info.consentStatus()),
            "TCF_xCMP",
            true,
            "5002",
            "A special case occurs when the form is visible, but the activity is destroyed.",
            info.cmpUserId()
        )
        notifyDestroyed(data)
    }

    /**
     * Only logs; no callback is invoked, so the caller receives no result for this case.
     */
    private fun reportNullActivity() {
        FadsLogger.writeLog("FAdsTCFxCMPsdk invokeErrorInCaseNullActivity error, activity is null")
    }

    private fun notifyRequired(data: TcfConsentData) {
        if (!isActive()) return

        ConsentController.getCallback()?.onConsentError(data)
    }

    /**
     * Sets timedOut before clearing so that SDK callbacks still in flight find isActive false; the
     * payload uses the fixed status 4 and code 5000.
     */
    private fun onTimeout(activity: Activity) {
        timedOut.set(true)

        clearFormData()

        val info = XCmpSDK.consentInfo(activity)
        val data = TcfConsentData(
            4,
            "TCF_xCMP",
            true,
            "5000",
            "timeout",
            info.cmpUserId()
        )
        notifyTimeout(data)
    }

    /**
     * The block captures activity and runs onTimeout if the timer fires before stopTimeoutGuard or
     * clearFormData cancels it.
     */
    private fun startTimeoutGuard(activity: Activity) {
        timeoutGuard?.schedule{
            onTimeout(activity = activity)
        }
    }

    private fun stopTimeoutGuard() {
        timeoutGuard?.cancel()
        FadsLogger.writeLog("FAdsTCFxCMPsdk stop timeout protection in case loadConsentForm.")
    }

    private fun resetTimeout() {
        timedOut.set(false)
    }

    private fun isActive(): Boolean {
        return !timedOut.get()
    }

    private fun clearFormData() {
        // Also cancels the guard; the timer stays for later start and stop calls on this instance.
        consentDialog = null
        timeoutGuard?.cancel()
        FadsLogger.writeLog("FAdsTCFxCMPsdk invoke clearTCFConsentFormData.")
    }

    /**
     * Used when the form cannot be shown; reports the current status through notifyUpdated, or
     * status -1 with code 5001 when the activity is null, then clears form data.
     */
    private fun reportCurrentState(data: TcfDataModel) {
        FadsLogger.writeLog("FAdsTCFxCMPsdk Consent Form is null: ${consentDialog == null}")
        FadsLogger.writeLog("FAdsTCFxCMPsdk + Activity is null: ${data.activity == null}")
        val currentTcfStatus: Int
        val errorCode: String?
        val userId: String
        if (data.activity != null) {
            val info = XCmpSDK.consentInfo(data.activity!!)
            userId = info.cmpUserId()
            currentTcfStatus = ConsentStatusReader.toConsentStatus(data.activity, info.consentStatus())
            errorCode = null
        } else {
            errorCode = "5001"
            userId = ""
            currentTcfStatus = -1
        }

        FadsLogger.writeLog("FAdsTCFxCMPsdk Current TCF state, Consent Information Status is: ${currentTcfStatus}")

        val resultData = TcfConsentData(
            currentTcfStatus,
            "TCF_xCMP",
            false,
            errorCode,
            null,
            userId
        )

        notifyUpdated(resultData)
        clearFormData()
    }

    override fun initialize(data: TcfDataModel) {
        try {
            // Cleared first so that notifications from this run are delivered even if an earlier
            // run timed out.
            resetTimeout()
            val activity = data.activity
            if (activity != null) {
                // The store name is trimmed and matched case-insensitively against Store entry
                // names, e.g. " google " matches GOOGLE; no name or no match falls back to
                // Store.GOOGLE.
                val analyticsStore = data.store?.let {
                    val name = it.trim().toString()
                    if (name != null) Store.entries.firstOrNull { entry ->
                        entry.name.equals(name, ignoreCase = true)
                    } else null
                }
                XCmpSDK.setStore(analyticsStore ?: Store.GOOGLE)

                val consentParams = ConsentRequestParameters.Builder()
                    .setLogEnabled(data.isTestModeEnabled)
                    .setAbTestInfo(data.xCmpAbTestName, data.xCmpAbTestGroup)
                    .build()

                startRequest(activity, consentParams)
            } else {
                // With no activity nothing is requested and only a log line is written.
                reportNullActivity()
            }
        } catch (e: Exception) {
            // Any exception in setup or the request is reported as code 5003 with its message or a
            // fixed default.
            reportError(data.activity, "5003", e.localizedMessage ?: "fAdsConsentInitialize error.")
            FadsLogger.writeLog("FAdsTCFxCMPsdk ${e.localizedMessage ?: "fAdsConsentInitialize error."}")
        }
    }

    /**
     * Runs the reset as a task through ProxyTasksManager; a null activity does nothing.
     */
    override fun resetConsent(data: TcfDataModel) {
        data.activity?.let { activity ->
            ProxyTasksManager.getInstance(activity).executeTask {
                ConsentReset.resetConsent(activity)
            }
        }
    }

    override fun showConsentForm(data: TcfDataModel) {
        try {
            val activity = data.activity
            val consentInfo = activity?.let { XCmpSDK.consentInfo(it) }
            // The cached dialog is shown only when consent is required (raw status 2) and a form
            // was loaded; otherwise the current state is reported instead.
            if (activity != null
                && ConsentStatusReader.isConsentRequired(consentInfo)
                && consentDialog != null
            ) {
                notifyFormAboutToShow(activity)

                consentDialog?.show(activity) { error ->
                    if (ConsentStatusReader.isNoError(error)) {
                        onFormDismissed(activity)
                    } else {
                        handleDismissError(error, activity)
                    }
                    // Runs after either dismissal branch and nulls the cached dialog, so a later
                    // showConsentForm needs a new form load.
                    clearFormData()
                }
            } else reportCurrentState(data)
        } catch (e: Exception) {
            // Exceptions are only logged here; no callback is invoked.
            reportNullActivity()
            FadsLogger.writeLog("FAdsTCFxCMPsdk formError: ${e.localizedMessage}")
        }
    }

    override fun showPreferenceCenter(data: TcfDataModel) {
        try {
            val activity = data.activity
            if (activity != null) {
                // The first lambda runs when the preference center is shown, the second on
                // dismissal with a nullable error, which is handled as for the consent form.
                XCmpSDK.showPreferenceCenter(
                    activity,
                    { notifyPreferenceCenter(activity) }, { error ->
                        if (ConsentStatusReader.isNoError(error)) {
                            onFormDismissed(activity)
                        } else {
                            handleDismissError(error, activity)
                        }
                        clearFormData()
                    }
                )

            } else reportNullActivity()
        } catch (e: Exception) {
            reportNullActivity()
            FadsLogger.writeLog("FAdsTCFxCMPsdk error in fAdsShowPreferenceCenter: %s", e.localizedMessage)
        }
    }
}
