/*
 * Drives a consent form shown in a web-based dialog. loadConsentForm connects web view events to
 * storage, the router and consent registration, then asks the form controller to render, and show
 * later displays the dialog for an activity. Failures reach callers as FormError codes: 1 for
 * exceptions or redirects, 3 when no form is available or the activity is destroyed, 4 on a render
 * timeout. The dialog is created lazily and cached, and one activity lifecycle watcher is held at
 * a time.
 */
package unnamed

import android.app.Activity
import androidx.lifecycle.viewModelScope
import com.dalmelio.xcmp.data.common.remote.dto.FormError
import com.dalmelio.xcmp.domain.ConsentInformation
import com.dalmelio.xcmp.presentation.dialog.ConsentDialog
import kotlinx.coroutines.launch

internal class ConsentFormDialog(
    private val stateViewModel: ConsentViewModel,
    private val keyStorageRepository: KeyStorageRepository,
    private val internalKeyStorageRepository: ConsentDataStore,
    private val router: ConsentCallback,
    private val webViewXClient: WebViewController,
    private val consentInformation: ConsentInformation,
    private val webViewRenderContentUseCase: ConsentFormController
) : ConsentDialog {

    /**
     * Stays null until createWebView succeeds; getOrCreateWebView reuses it afterwards.
     */
    private var webView: CmpDialog? = null
    private var onDismissListener: ((FormError?) -> Unit)? = null
    private var activityCallback: ActivityDestroyWatcher? = null

    override fun show(activity: Activity, onConsentDialogDismissedListener: (FormError?) -> Unit) {
        onDismissListener = onConsentDialogDismissedListener
        registerActivity(activity)

        // When no form is available the dialog is never created: the watcher is dropped and the
        // caller gets error code 3 at once.
        if (consentInformation.isConsentFormAvailable()) {
            getOrCreateWebView(activity)?.show()
            Logger2.log("Trying to show the dialog view", null)
        } else {
            activityCallback?.unregisterLifecycleCallbacks(activity)
            onDismissListener?.invoke(FormError(3, "Consent form is not available"))
        }
    }

    fun loadConsentForm(
        activity: Activity,
        successLoadSuccessListener: (ConsentDialog) -> Unit,
        failLoadFailureListener: (FormError) -> Unit
    ) {
        kotlin.runCatching {
            // A consent status of 1 also takes the else branch, so the caller gets error code 3
            // without any load.
            if (consentInformation.isConsentFormAvailable() && consentInformation.consentStatus() != 1) {
                // Installed on the web view client before the controller starts loading.
                webViewXClient.setListener(object : ConsentEventListener {
                    override fun onStatus(status: String?) {
                        router.accept(status)
                    }

                    override fun onRedirect(error: String) {
                        webViewRenderContentUseCase.cancel()
                        failLoadFailureListener.invoke(
                            FormError(
                                1,
                                message = error
                            )
                        )
                    }

                    override fun onDismiss() {
                        this@ConsentFormDialog.webViewRenderContentUseCase.show()
                    }

                    // A null formError stores consent status 3 and passes null to the dismiss
                    // listener. In every case the dialog closes, the watcher is removed and the
                    // web view client is destroyed.
                    override fun onError(formError: FormError?) {
                        if (formError == null) {
                            internalKeyStorageRepository.setConsentStatus(3)
                        }

                        getOrCreateWebView(activity)?.dismiss()

                        activityCallback?.let {
                            it.unregisterLifecycleCallbacks(activity)
                        }
                        onDismissListener?.invoke(formError)
                        webViewXClient.destroy()
                    }

                    override fun <T> storeValues(list: Map<String, T>) {
                        internalKeyStorageRepository.saveAll(list)
                    }

                    override fun <T> storeTypedValues(list: Map<String, T>) {
                        keyStorageRepository.saveValues(list)

                        // Registers the consent once all three IAB TCF values are present
                        val viewModel = stateViewModel
                        val registrationInfo = viewModel.stateLocalRepository.abTestInfo
                        // as? gives null for a missing key or a non-string value, and any null
                        // skips registration with only a log line.
                        val consentId = list["IABTCF_ConsentId"] as? String
                        val tcString = list["IABTCF_TCString"] as? String
                        val acString = list["IABTCF_AddtlConsent"] as? String
                        if (consentId != null && tcString != null && acString != null) {
                            // Runs on the view model's scope and dispatcher, so its lifetime
                            // follows the view model rather than this dialog.
                            viewModel.viewModelScope.launch(viewModel.dispatcher) {
                                viewModel.registrationConsent(consentId, tcString, acString, registrationInfo, activity)
                            }
                        } else {
                            Logger2.log("Consent registration error: consentId/tcString/acString is null", null)
                        }
                    }

                    override fun storeKeys(stringSet: Set<String>) {
                        internalKeyStorageRepository.saveAdditionalConsent(stringSet)
                    }

                    override fun removeKeys(stringSet: Set<String>) {
                        internalKeyStorageRepository.removeKeys(stringSet)
                    }
                })
                webViewRenderContentUseCase.loadConsentForm(
                    webViewXClient,
                    { onRenderSuccess(successLoadSuccessListener, this) },
                    { onWebViewTimeout(failLoadFailureListener) }
                )
            } else {
                failLoadFailureListener.invoke(
                    FormError(
                        errorCode = 3,
                        message = "No available form can be built"
                    )
                )
            }
        }.getOrElse { error ->
            failLoadFailureListener.invoke(
                FormError(
                    1,
                    error.message.toString()
                )
            )
        }
    }

    private fun onWebViewTimeout(l: (FormError) -> Unit) {
        l.invoke(
            FormError(
                errorCode = 4,
                message = "Web view timed out."
            )
        )
    }

    private fun onRenderSuccess(listener: (ConsentDialog) -> Unit, dialog: ConsentFormDialog) {
        Logger2.log("Success rendering of the dialog view", null)
        listener.invoke(dialog)
    }

    private fun getOrCreateWebView(activity: Activity): CmpDialog? {
        // Creation failures, including linkage errors, are only logged and leave webView null, so
        // show and dismiss are then skipped.
        return webView ?: run {
            try {
                createWebView(activity)
            } catch (e: Exception) {
                Logger2.log("trySafety error: ${e.localizedMessage}", null)
            } catch (e: NoSuchMethodError) {
                Logger2.log("trySafety error: ${e.localizedMessage}", null)
            } catch (e: NoSuchFieldError) {
                Logger2.log("trySafety error: ${e.localizedMessage}", null)
            } catch (e: NoClassDefFoundError) {
                Logger2.log("trySafety error: ${e.localizedMessage}", null)
            }
            webView
        }
    }

    private fun registerActivity(activity: Activity) {
        // The previous watcher is unregistered, against the activity now passed in, before a new
        // one keyed by this activity's class name replaces it.
        activityCallback?.let {
            it.unregisterLifecycleCallbacks(activity)
        }

        ActivityDestroyWatcher(activity.javaClass.canonicalName.orEmpty()) {
            notifyActivityDestroyed()
        }.also { activityCallback = it }.run {
            registerLifecycleCallbacks(activity)
        }
    }

    /**
     * Reports error code 3 to whichever dismiss listener show stored last.
     */
    private fun notifyActivityDestroyed() {
        onDismissListener?.invoke(
            FormError(
                errorCode = 3,
                message = "Activity destroyed"
            )
        )
    }

    private fun createWebView(activity: Activity) {
        webView = CmpDialog(webViewXClient, activity)
    }
}
