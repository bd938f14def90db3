package tcf

import android.app.Activity
import android.content.Context
import app.ads2.ProxyTasksManager
import consent.TcfManager
import ads.tcf.TcfConsentData
import ads.tcf.TcfDataModel
import com.lanbezo.fadscontroler.AdvertisingIdProvider
import com.lanbezo.fadscontroler.FadsLogger
import com.lanbezo.fadscontroler.truncateParam
import com.google.android.ump.ConsentDebugSettings
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import tcf.TcfStatusUtils.Companion.isConsentRequired
import tcf.TcfStatusUtils.Companion.mapConsentStatus
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Entry point and controller for the TCF (Transparency and Consent Framework) consent flow.
 *
 * Responsibilities:
 * - Initialize the consent SDK and gather consent information.
 * - Load and show consent forms (privacy options) using Google UMP SDK.
 * - Handle timeouts, error cases, and broadcast consent state changes via consent delegates.
 *
 * Flow:
 * 1) initialize() -> requestConsentInfo(...) -> requestConsentInfoUpdate(...)
 * 2) on success: loadConsentForm(...) if a consent form is available, else onConsentFormUnavailable(...)
 * 3) loadConsentForm(...) -> on success: onConsentFormLoaded(...) notifies the consent delegate
 * 4) showConsentForm(...) shows the loaded form and then:
 * - onFormDismissedWithoutErrors(...) or onFormDismissedWithErrors(...) -> notifies delegate and clears internal state
 *
 * Notes:
 * - The class holds internal state objects (ConsentForm, ConsentInformation, TimeoutTimer) and
 * cleans them via clearTCFConsentFormData() when operations complete or fail.
 * - A TimeoutTimer protects the flow from hanging: if exceeded, a default/timeout state is emitted.
 */
internal class TcfConsentController : TcfConsentApi {

    // Consent SDK objects
    private var consentForm: ConsentForm? = null          // loaded form instance
    private var consentInformation: ConsentInformation? = null // current consent info for dialogs

    // Timeout helper to broadcast a default consent decision if SDK takes too long
    private var timeoutTimer: TimeoutTimer? = TimeoutTimer()

    // Flag indicating if a default consent decision has already been broadcast by the timeout.
    // Used to prevent duplicate notifications if the SDK later calls a listener.
    private val isDefaultConsentBroadcast = AtomicBoolean(false)

    /**
     * Every call clears the timeout flag, so results that an earlier timeout blocked can reach the
     * delegate again. Nothing is awaited here; the outcome arrives later through consent delegate
     * callbacks.
     */
    override fun initialize(fAdsTCFDataModel: TcfDataModel) {
        try {
            // Reset timeout/broadcast flag so a fresh initialization can receive consent results.
            resetDefaultConsentBroadcastFlag()

            // fAdsTCFDataModel.activity is an Activity used by the UMP SDK (Dialogs need an activity).
            val activity = fAdsTCFDataModel.activity

            // Obtain / create the real consent information object.
            // it will be assigned to class field inside methods.
            // If test mode is enabled - insert test device hashed id via advertising id.
            if (activity != null) {
                // Test mode logic:
                // - If test mode enabled, fetch device advertising id and add it as a test device hashed id.
                // - When obtaining ConsentInformation, pass ConsentDebugSettings.
                if (fAdsTCFDataModel.isTestModeEnabled) {

                    // In test mode the UMP request starts only after the advertising id callback
                    // runs. The timeout timer is started inside requestConsentInfoUpdate, so the
                    // wait for the id itself is not timed.
                    AdvertisingIdProvider.getAdvertisingIdAsync(activity) { advertisingId ->
                        FadsLogger.writeLog("FAdsTCFCmpSDK _____!!!!____ATTENTION, test mode is enabled! :$advertisingId  _____!!!!____")

                        // Debug geography EEA makes UMP treat the device as inside the EEA. The id
                        // is registered as a test device so the debug settings apply to it.
                        val debugSettings = ConsentDebugSettings.Builder(activity)
                        .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
                        .addTestDeviceHashedId(advertisingId)
                        .build()

                        requestConsentInfo(activity = activity, debugSettings = debugSettings)
                    }
                }  else {
                    requestConsentInfo(activity = activity, debugSettings = null)
                }
            } else { // Activity is null -> cannot proceed; write log and return.
                // No delegate callback is sent on this path; a null activity only produces a log
                // line.
                invokeErrorInCaseNullActivity()
            }
        } catch (e: Exception) {
            // This only catches exceptions thrown synchronously in this method. It clears stored
            // state and emits an error payload with code "2222" through onConsentGranted, the
            // delegate's failure callback, unless the timeout already fired.
            notifyConsentErrorStateInCaseTCFError(fAdsTCFDataModel.activity, "2222")
            FadsLogger.writeLog("FAdsTCFCmpSDK ${e.localizedMessage ?: "fAdsConsentInitialize error."}")
        }
    }

    /**
     * Resets stored TCF consent through [ProxyTasksManager].
     */
    override fun resetConsent(fAdsTCFDataModel: TcfDataModel) {
        // With no activity the reset is skipped without any log or callback.
        val activity = fAdsTCFDataModel.activity ?: return
        // The reset is handed to ProxyTasksManager rather than run inline here.
        ProxyTasksManager.getInstance(activity).executeTask {
            TcfConsentResetter.resetConsent(activity)
        }
    }

    override fun showPreferenceCenter(fAdsTCFDataModel: TcfDataModel) {
        try {
            // The elvis branch logs and then returns from showPreferenceCenter, so nothing below
            // runs without an activity.
            val activity = fAdsTCFDataModel.activity ?: invokeErrorInCaseNullActivity().let {
                return
            }

            // This does not depend on a loaded consentForm. In the callback, onConsentShown goes
            // out first, then the dismiss result, and stored state is cleared last.
            UserMessagingPlatform.showPrivacyOptionsForm(activity) { formError ->
                // This callback is invoked when the privacy options form has been dismissed or an error occurred
                onShowPreferenceCenter(activity)

                if (formError == null) {
                    onFormDismissedWithoutErrors(activity)
                } else {
                    onFormDismissedWithErrors(formError, activity)
                }
                // Clear any stored objects like ConsentForm after finishing
                clearTCFConsentFormData()
            }

        } catch (e: Exception) {
            invokeErrorInCaseNullActivity()
            FadsLogger.writeLog("FAdsTCFCmpSDK error in fAdsShowPreferenceCenter: %s", e.localizedMessage)
        }
    }

    override fun showConsentForm(fAdsTCFDataModel: TcfDataModel) {
        try {
            // Must have a fresh loaded ConsentForm and a valid activity
            val activity = fAdsTCFDataModel.activity

            // The form is shown only if all three hold: an activity exists, the stored status is
            // REQUIRED, and a form was loaded. Otherwise the current state is reported instead.
            // After any clear, consentInformation is null, so this check fails until initialize
            // runs again.
            if (activity != null
                && isConsentRequired(consentInformation)
                && consentForm != null
            ) {
                // onConsentLoaded is sent just before show() and is skipped if the timeout already
                // fired.
                notifyConsentFormLoaded(activity)
                // let's show our ump consent form
                consentForm?.show(activity) { formError ->
                    // This callback is invoked when the consent form has been dismissed or an error occurred
                    // formError == null => dismissed without errors
                    if (formError == null) {
                        onFormDismissedWithoutErrors(activity)
                    } else {
                        onFormDismissedWithErrors(formError, activity)
                    }

                    // Clear any stored objects like ConsentForm after finishing
                    clearTCFConsentFormData()
                }

            } else {
                // This path also clears stored state, so a later showConsentForm needs a new
                // initialize.
                reportCurrentTCFState(fAdsTCFDataModel = fAdsTCFDataModel)
            }

        } catch (e: Exception) {
            // Exceptions here are only logged; no delegate callback is sent.
            invokeErrorInCaseNullActivity()
            FadsLogger.writeLog("FAdsTCFCmpSDK formError: ${e.localizedMessage}")
        }
    }

    /**
     * Logs global TCF flow state and emits the latest result via the consent delegate.
     */
    private fun reportCurrentTCFState(fAdsTCFDataModel: TcfDataModel) {
        FadsLogger.writeLog("FAdsTCFCmpSDK Consent Form is null: ${consentForm == null}")
        FadsLogger.writeLog("FAdsTCFCmpSDK + Activity is null: ${fAdsTCFDataModel.activity == null}")

        val activity = fAdsTCFDataModel.activity
        // With no consent information the raw value is -1, and mapConsentStatus maps it to -1
        // through its else branch.
        val rawStatus = consentInformation?.consentStatus ?: -1
        // activity may be null here; mapConsentStatus accepts a null Context and returns 3 for
        // OBTAINED in that case.
        val mappedStatus = activity.mapConsentStatus(rawStatus)
        FadsLogger.writeLog("FAdsTCFCmpSDK Current TCF state, Consent Information Status is: $mappedStatus")

        sendState(
            fAdsTCFData = TcfConsentData(
                consentStatus = mappedStatus,
                tcfType = "TCF_GOOGLE",
                isError = false,
                errorCode = if (activity == null) "6666" else null,
                errorMessage = null
            )
        )
        // State is cleared even though nothing was shown.
        clearTCFConsentFormData()
    }

    /**
     * Clears internal consent references, including the timeout timer.
     */
    private fun clearTCFConsentFormData() {
        // This runs after every finished show, dismiss, error or timeout. Readers of these fields
        // must handle null afterwards.
        consentForm = null

        consentInformation = null

        // Once it is nulled here, stopDefaultConsentTimer does nothing until
        // startDefaultConsentTimer creates a new timer.
        timeoutTimer = null

        FadsLogger.writeLog("FAdsTCFCmpSDK invoke clearTCFConsentFormData.")
    }

    // --- Helpers (private) ---------------------------------------------------------------

    /**
     * When an unexpected null activity encountered, log the problem.
     */
    private fun invokeErrorInCaseNullActivity() {
        FadsLogger.writeLog("FAdsTCFCmpSDK invokeErrorInCaseNullActivity error, activity is null")
    }

    /**
     * Reports the current consent state when the privacy preference center closes.
     */
    private fun onShowPreferenceCenter(activity: Activity) {
        // After a clear, consentInformation is null, so this reports UNKNOWN, which maps to 0.
        val status = consentInformation?.consentStatus ?: ConsentInformation.ConsentStatus.UNKNOWN
        val fAdsTCFData = TcfConsentData(
            consentStatus = activity.mapConsentStatus(status),
            tcfType = "TCF_GOOGLE",
            isError = false,
            errorCode = null,
            errorMessage = null
        )

        // This goes through the same TcfManager delegate as the other reports, but does not check the
        // timeout flag.
        TcfManager.getDelegate()?.onConsentShown(fAdsTCFData)

        FadsLogger.writeLog("FAdsTCFCmpSDK onShowPreferenceCenter")
    }

    /**
     * Routes a form dismissal with an error: an invalid operation while consent is still required
     * means the activity was destroyed while the form was visible.
     */
    private fun onFormDismissedWithErrors(formError: FormError?, activity: Activity) {
        // Only error code 3 while the status is still REQUIRED takes the destroy path. Any other
        // code, or a null error, goes to onFormDismissedWithErrorsINT.
        if (formError?.errorCode == 3 && isConsentRequired(consentInformation)) {
            onDestroyStrategy(activity)
        } else {
            onFormDismissedWithErrorsINT(formError, activity)
        }
    }

    /**
     * Reports the case where the form is visible but the activity is destroyed.
     */
    private fun onDestroyStrategy(activity: Activity) {
        // This uses notifyConsentDismissResult, which skips the timeout-flag check, so it can be
        // delivered even after a timeout broadcast.
        FadsLogger.writeLog("FAdsTCFCmpSDK onDestroyStrategy")
        val status = consentInformation?.consentStatus ?: ConsentInformation.ConsentStatus.UNKNOWN
        notifyConsentDismissResult(
            fAdsTCFData = TcfConsentData(
                consentStatus = activity.mapConsentStatus(status),
                tcfType = "TCF_GOOGLE",
                isError = true,
                errorCode = "4444",
                errorMessage = "A special case occurs when the form is visible, but the activity is destroyed."
            )
        )
    }

    /**
     * Centralized handler called when the consent form is dismissed.
     * If the dismissal was accompanied by a FormError, forward details to the consent delegate.
     *
     * @param activity current activity (used to map the consent status)
     */
    private fun onFormDismissedWithErrorsINT(formError: FormError?, activity: Activity) {
        // Extract error code and message (safe defaults if missing)
        val errorCode = formError?.errorCode?.toString() ?: "-1"
        // A missing message becomes an empty string before truncateParam. A missing error gives
        // code "-1".
        val errorMessage = formError?.message ?: ""
        FadsLogger.writeLog("FAdsTCFCmpSDK Current TCF state, Consent Form Dismissed with errors: $errorCode / $errorMessage")

        // A null consentInformation gives -1, which is reported as -1.
        val status = consentInformation?.consentStatus ?: -1
        sendDismissResult(
            fAdsTCFData = TcfConsentData(
                consentStatus = activity.mapConsentStatus(status),
                tcfType = "TCF_GOOGLE",
                isError = true,
                errorCode = errorCode,
                errorMessage = truncateParam(errorMessage)
            )
        )
    }

    /**
     * Request consent info from UMP. This call may be delayed; the SDK will invoke the provided callbacks
     * when consent info is updated or an error occurs.
     *
     * if ConsentDebugSettings passed then will be used tcf test mode.
     */
    private fun requestConsentInfo(activity: Activity, debugSettings: ConsentDebugSettings? = null) {
        // This always fetches ConsentInformation again from UMP for the given activity.
        val (params, information) = getInitializedTCFParams(activity, debugSettings)
        // The field is stored before the request so that later show and dismiss handlers can read
        // the status. Each initialize replaces it.
        consentInformation = information
        val status =  activity.mapConsentStatus(information.consentStatus)
        FadsLogger.writeLog("FAdsTCFCmpSDK Current TCF status before the request: $status")

        // The log above shows the status cached on the device before UMP answers.
        requestConsentInfoUpdate(activity, params, information)
    }

    // --- Internal helper methods used only inside TcfConsentController.kt ---------------------

    /**
     * Called when the consent info update succeeds and no form is available.
     *
     */
    private fun onConsentFormUnavailable(
        activity: Activity,
        information: ConsentInformation
    ) {
        // Only a state update is sent here. The form stays null and consentInformation is kept.
        FadsLogger.writeLog("FAdsTCFCmpSDK TCF consent state info updated success consentFormNotAvailable.")
        // notify the consent delegate with the current consent state
        sendState(
            fAdsTCFData = TcfConsentData(
                consentStatus = activity.mapConsentStatus(information.consentStatus),
                tcfType = "TCF_GOOGLE",
                isError = false,
                errorCode = null,
                errorMessage = null
            )
        )
    }

    /**
     * Emits a model representing the consent state after explicit user interaction.
     *
     * @param activity current activity (used to map the consent status)
     */
    private fun onFormDismissedWithoutErrors(activity: Activity) {
        // When state is already cleared, the raw value -1 is reported as -1.
        val status = consentInformation?.consentStatus ?: -1
        val mappedStatus = activity.mapConsentStatus(status)
        FadsLogger.writeLog("FAdsTCFCmpSDK TCF Dismissed without errors: $mappedStatus")

        sendDismissResult(
            fAdsTCFData = TcfConsentData(
                consentStatus = mappedStatus,
                tcfType = "TCF_GOOGLE",
                isError = false,
                errorCode = null,
                errorMessage = null
            )
        )
        // All local consent data removed.
        clearTCFConsentFormData()
    }

    /**
     * Reports the current consent state right before the consent form is shown.
     */
    private fun notifyConsentFormLoaded(activity: Activity) {
        // The same timeout guard as sendState is applied here, so onConsentLoaded is dropped once
        // the timeout has fired.
        if (isDefaultConsentNotBroadcastedToFads()) {
            val status = consentInformation?.consentStatus ?: ConsentInformation.ConsentStatus.UNKNOWN
            // let's notify cmp delegate about consent form loaded success
            TcfManager.getDelegate()?.onConsentLoaded(
                TcfConsentData(
                    consentStatus = activity.mapConsentStatus(status),
                    tcfType = "TCF_GOOGLE",
                    isError = false,
                    errorCode = null,
                    errorMessage = null
                )
            )
        }
    }

    /**
     * Emits an error state ensuring internal references are released before notifying consumers.
     */
    private fun notifyConsentErrorStateInCaseTCFError(
        activity: Activity?, // Activity may be null at some flows
        code: String,
        description: String = ""
    ) {

        // State is cleared before the status is read, so consentInformation is always null at the
        // next line. The status is therefore always UNKNOWN, reported as 0.
        clearTCFConsentFormData()

        val status = consentInformation?.consentStatus ?: ConsentInformation.ConsentStatus.UNKNOWN
        sendErrorState(
            fAdsTCFData = TcfConsentData(
                consentStatus = activity.mapConsentStatus(status),
                tcfType = "TCF_GOOGLE",
                isError = true,
                errorCode = code,
                errorMessage = description
            )
        )
    }

    /**
     * Forwards the consent result to the consent delegate if the timeout has not fired yet.
     */
    private fun sendState(fAdsTCFData: TcfConsentData) {
        // This guard drops late SDK results after a timeout broadcast. All four send* helpers
        // share it.
        if (isDefaultConsentNotBroadcastedToFads()) {
            // let's notify cmp delegate about current tcf state
            TcfManager.getDelegate()?.onConsentDenied(fAdsTCFData)
        }
    }

    /**
     * Notifies observers about form dismissal while guarding against duplicate broadcasts.
     */
    private fun sendDismissResult(fAdsTCFData: TcfConsentData) {
        // This goes to onConsentDismiss. The guarded counterpart of notifyConsentDismissResult.
        if (isDefaultConsentNotBroadcastedToFads()) {
            TcfManager.getDelegate()?.onConsentDismissed(fAdsTCFData)
        }
    }

    /**
     * Sends an error-derived consent payload unless the timeout already triggered.
     */
    private fun sendErrorState(fAdsTCFData: TcfConsentData) {
        // Error payloads go to onConsentGranted, the delegate's failure callback.
        if (isDefaultConsentNotBroadcastedToFads()) {
            // let's notify cmp delegate about current tcf state
            TcfManager.getDelegate()?.onConsentGranted(fAdsTCFData)
        }
    }

    /**
     * Builds UMP request parameters and obtains the ConsentInformation instance for the request.
     */
    private fun getInitializedTCFParams(activity: Activity, debugSettings: ConsentDebugSettings? = null) : Pair<ConsentRequestParameters, ConsentInformation> {
        // Setting debugSettings ONLY during test.
        val params = ConsentRequestParameters.Builder().apply {
            //add consent debug settings in case test process
            debugSettings?.let {
                setConsentDebugSettings(it)
            }
            // Requests are always tagged as not under the age of consent.
            setTagForUnderAgeOfConsent(false)
        }.build()

        // create ConsentInformation object for all logic in this controller
        val consentInformation = UserMessagingPlatform.getConsentInformation(activity)
        // The parameters and information are returned together so the caller can store the
        // information before the request starts.
        return Pair(params, consentInformation)
    }

    /**
     * Starts UMP request with timeout protection and routes the outcome to the appropriate handlers.
     *
     * The function:
     * - starts a timeout watcher (using timeoutTimer) to guarantee we will eventually notify consumer
     * - requests consent info update from the UMP SDK with success and failure callbacks
     * - on success, chooses between onConsentFormUnavailable(...) when no form is available or
     * loadConsentForm(...) when a form should be shown
     * - on failure, logs and calls notifyConsentErrorStateInCaseTCFError(...) to inform consumers
     *
     * note:
     * - The activity passed is used by the SDK for Dialog/activity-specific operations (alerts/forms).
     * - Timeout guard is stopped as soon as any SDK callback (success or error) is received.
     *
     * @param activity current activity used to show forms and for UI operations
     * @param paramsForRequest parameters built by getInitializedTCFParams(...) which may contain debug settings
     * @param consentInfoInstance the ConsentInformation instance associated with this request
     */
    private fun requestConsentInfoUpdate(
        activity: Activity,
        paramsForRequest: ConsentRequestParameters,
        consentInfoInstance: ConsentInformation
    ) {
        // The timer is started before the UMP call so that a callback that never arrives still
        // ends in onDefaultConsentTimerTimeout.
        try {
            // Start protective timer; if UMP callbacks don't arrive within the timeout,
            // the timer will emit a default/timeout model to consumers.
            startDefaultConsentTimer()
            FadsLogger.writeLog("FAdsTCFCmpSDK start timeout protection in case requestConsentInfoUpdate.")

            // requestConsentInfoUpdate triggers callbacks:
            //  - onError(requestConsentError) -> TCF consent state updated with error.
            //  - onSuccess -> notify caller that consent info arrived (may be no-form or need to load form)
            consentInfoInstance.requestConsentInfoUpdate(
                activity,
                paramsForRequest,
                {  // onConsentInfoUpdateSuccess
                    // stop timeout protection in case of success
                    stopDefaultConsentTimer()

                    // When no form is available, only the state is sent and nothing is loaded.
                    if (consentInfoInstance.isConsentFormAvailable) {
                        loadConsentForm(activity = activity, consentInformation = consentInfoInstance)
                    } else {
                        onConsentFormUnavailable(
                            activity = activity,
                            information = consentInfoInstance
                        )
                    }
                },
                { requestConsentError ->
                    // stop timeout protection in case onFailure
                    stopDefaultConsentTimer()
                    FadsLogger.writeLog("FAdsTCFCmpSDK TCF consent state info updated with error :${requestConsentError.errorCode} / ${requestConsentError.message}")
                    // The SDK error code is sent as a string, and the truncated message falls back
                    // to "".
                    notifyConsentErrorStateInCaseTCFError(
                        activity = activity,
                        code = requestConsentError.errorCode.toString(),
                        description = truncateParam(requestConsentError.message) ?: ""
                    )
                } //onFailure: requestConsentInfoUpdate
            )
        } catch (e: Exception) {
            // The timer is stopped here too, or a synchronous failure would be followed by a
            // timeout payload 30 s later.
            stopDefaultConsentTimer()
            notifyConsentErrorStateInCaseTCFError(
                activity = activity,
                code = "1111",
                description = truncateParam(e.localizedMessage) ?: ""
            )
            FadsLogger.writeLog("FAdsTCFCmpSDK updateTCFStatus error ${e.localizedMessage}")
        }
    }

    /**
     * Loads a consent form via the UMP SDK and stores the result for later display.
     *
     */
    private fun loadConsentForm(activity: Activity, consentInformation: ConsentInformation) {

        val mapStatus =
            activity.mapConsentStatus(consentInformation.consentStatus)
        // This holds isConsentFormAvailable and is used only for logging.
        val isConsentRequired: Boolean = consentInformation.isConsentFormAvailable
        FadsLogger.writeLog("FAdsTCFCmpSDK TCF consent state info updated success %s, canRequestAds: %s", mapStatus, consentInformation.canRequestAds())
        FadsLogger.writeLog("FAdsTCFCmpSDK TCF consent state info updated success, isConsentFormAvailable: $isConsentRequired")

        try {
            // starting timeout protection in case loadConsentForm
            startDefaultConsentTimer()
            FadsLogger.writeLog("FAdsTCFCmpSDK start timeout protection in case loadConsentForm.")

            // The loaded form is only stored here, not shown; showConsentForm must be called
            // separately.
            UserMessagingPlatform.loadConsentForm(
                activity,
                { loadedForm ->
                    // stop timeout protection in case onConsentFormLoadSuccess
                    stopDefaultConsentTimer()
                    // keep form for later presentation and notify the consent delegate
                    consentForm = loadedForm
                    // The status comes from the local instance, but the REQUIRED check inside
                    // reads the field. Once the field is cleared, that check is false.
                    onConsentFormLoaded(
                        context = activity,
                        consentStatus = consentInformation.consentStatus
                    )
                },  //onConsentFormLoadSuccess
                { formError ->
                    // stop timeout protection in case onConsentFormLoadError
                    stopDefaultConsentTimer()
                    // The load failure code is sent as a string. Its description is the truncated
                    // message, or "".
                    val errorCode = formError.errorCode.toString()
                    FadsLogger.writeLog("FAdsTCFCmpSDK Current TCF state, loadConsentForm error: $errorCode / ${formError.message}")
                    notifyConsentErrorStateInCaseTCFError(
                        activity = activity,
                        code = errorCode,
                        description = truncateParam(formError.message) ?: ""
                    )
                } //onConsentFormLoadError
            )

        } catch (e: Exception) {
            // The code "-100" is used for synchronous exceptions only, with an empty description.
            stopDefaultConsentTimer()
            notifyConsentErrorStateInCaseTCFError(
                activity = activity,
                code = "-100",
                description = ""
            )
            FadsLogger.writeLog("FAdsTCFCmpSDK loadAvailableTCFForm error ${e.localizedMessage}")
        }
    }

    /**
     * Reports the consent state after the consent form has loaded: a new state when consent is
     * still required, otherwise the current state.
     */
    private fun onConsentFormLoaded(context: Context, consentStatus: Int) {
        // REQUIRED leads to onConsentNow. Any other status, including a cleared field, leads to
        // onConsentUpload.
        if (isConsentRequired(consentInformation)) {
            sendNewState(
                fAdsTCFData = TcfConsentData(
                    consentStatus = context.mapConsentStatus(consentStatus),
                    tcfType = "TCF_GOOGLE",
                    isError = false,
                    errorCode = null,
                    errorMessage = null
                )
            )
        } else {
            FadsLogger.writeLog(
                "FAdsTCFCmpSDK TCF consent state info updated success, state is NotApplied, canRequestAds: %s",
                consentInformation?.canRequestAds()
            )
            sendState(
                fAdsTCFData = TcfConsentData(
                    consentStatus = context.mapConsentStatus(consentStatus),
                    tcfType = "TCF_GOOGLE",
                    isError = false,
                    errorCode = null,
                    errorMessage = null
                )
            )
        }
    }

    /**
     * Propagates a new consent state when consent actions are still required from the user.
     */
    private fun sendNewState(fAdsTCFData: TcfConsentData) {
        // A new state goes to onConsentNow and is subject to the same timeout guard.
        if (isDefaultConsentNotBroadcastedToFads()) {
            TcfManager.getDelegate()?.onConsentError(fAdsTCFData)
        }
    }

    /**
     * Returns true when the timeout has not yet broadcast a default consent result.
     */
    private fun isDefaultConsentNotBroadcastedToFads(): Boolean = isDefaultConsentBroadcast.get().not()

    /**
     * Invoked by the timeout timer to notify consumers with a timeout-flavoured consent state.
     */
    private fun onDefaultConsentTimerTimeout() {
        // The flag is set before clearing and notifying, so SDK callbacks that arrive afterwards
        // are dropped by the send* guards.
        isDefaultConsentBroadcast.set(true)
        clearTCFConsentFormData()

        val code = "5555"
        val description = "timeout"
        // Status 4 is not one of the values mapConsentStatus returns (-1, 0, 1, 2, 3, 5, 6).
        val data = TcfConsentData(
            consentStatus = 4,
            tcfType = "TCF_GOOGLE",
            isError = true,
            errorCode = code,
            errorMessage = description
        )

        // This does not check the flag, because the flag was just set by the timeout itself.
        notifyDefaultConsentState(
            fAdsTCFData = data
        )
    }

    /**
     * Pushes the timeout-driven decision through the consent delegate.
     */
    private fun notifyDefaultConsentState(
        fAdsTCFData: TcfConsentData,
    ) {
        TcfManager.getDelegate()?.onConsentReset(fAdsTCFData)
    }

    /**
     * Resets the timeout flag to again allow regular consent broadcasts.
     */
    private fun resetDefaultConsentBroadcastFlag() {
        // This is the only place the flag is cleared; it is reached only from initialize.
        isDefaultConsentBroadcast.set(false)
    }

    /**
     * Forwards the dismissal result to the consent delegate without checking the timeout flag.
     */
    private fun notifyConsentDismissResult(
        fAdsTCFData: TcfConsentData
    )  {
        // No flag check is made, unlike sendDismissResult.
        TcfManager.getDelegate()?.onConsentDismissed(fAdsTCFData)
    }

    /**
     * Starts the internal timeout timer that protects the SDK from waiting indefinitely.
     */
    private fun startDefaultConsentTimer() {
        // After a clear a new timer is created here. Each call while the timer is non-null
        // posts another callback.
        (timeoutTimer ?: TimeoutTimer().also { timeoutTimer = it }).schedule { onDefaultConsentTimerTimeout() }
    }

    /**
     * Cancels the in-flight timeout timer when SDK callbacks arrive in time.
     */
    private fun stopDefaultConsentTimer() {
        // This drops every pending callback on the timer's handler, not just the latest one.
        timeoutTimer?.cancel()
        FadsLogger.writeLog("FAdsTCFCmpSDK stop timeout protection in case loadConsentForm.")
    }
}
