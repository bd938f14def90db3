/*
 * Runs the consent check: loadConsentInfo collects the repository's saveState flow, turns each
 * result's status into a stored consent number and, when a dialog is needed, stores its URL and
 * fetches its content before success is reported. Errors are mapped to FormError and passed to
 * onError. Any actions map in a success is handed to key storage. showConsentForm only logs its
 * registration result.
 */
package unnamed

import android.content.Context
import com.dalmelio.xcmp.data.common.remote.dto.FormError
import kotlinx.coroutines.flow.Flow

class StateUseCaseImpl(
    private val stateRepository: StateRepository,
    val stateLocalRepository: StateLocalDataSource,
    val generateFormErrorUseCase: ErrorMapper,
    private val keyStorageRepository: KeyStorageRepository,
) : ConsentFormManager {

    override suspend fun loadConsentInfo(
        stateRequest: StateRequest,
        context: Context,
        onSuccess: () -> Unit,
        onError: (FormError) -> Unit
    ) {
        // Each emission from saveState is handled by the private collect below, so onSuccess or
        // onError may run once per emission.
        stateRepository.saveState(stateRequest, context).collect(
            stateRequest = stateRequest,
            onSuccess = onSuccess,
            onError = onError
        )
    }

    override suspend fun showConsentForm(
        url: String,
        requestRegistrationConsent: RegistrationConsentRequest,
        context: Context
    ) {
        // Only logs the registration outcome; neither success nor failure reaches the caller.
        stateRepository.loadState(url, requestRegistrationConsent, context).collect()
    }

    private suspend fun Flow<Result<ConsentStateEntity, ResponseError>>.collect(
        stateRequest: StateRequest,
        onSuccess: () -> Unit,
        onError: (FormError) -> Unit
    ) {
        // Actions are saved only after the status branch finishes, which for dialog statuses
        // includes fetching the dialog content; a null actions map skips saving for that emission
        // only, since return@collect leaves just the lambda.
        collect { result ->
            when (result) {
                is Result.Error -> {
                    Logger2.log("BaseResult.Error, ${result.rawResponse}", null)
                    val formError = generateFormErrorUseCase.mapToFormError(
                        responseError = result.rawResponse
                    )
                    onError(formError)
                }

                is Result.Success -> {
                    Logger2.log("BaseResult.Success, status = ${result.data.status}, stateRequest: ${stateRequest.toString()}\nwebViewUrl: ${result.data.dialogUri}", null)
                    // Status maps to a stored consent number: resurface-required gives 2,
                    // resurface-optional and up-to-date give 3, resurface-not-required gives 1 and
                    // clears the form URL; any other status sets nothing and calls neither
                    // callback.
                    when(result.data.status) {
                        "resurface-required" -> handleResurfaceRequired(result.data.dialogUri, onSuccess, onError)
                        "resurface-optional" -> handleResurfaceOptional(result.data.dialogUri, onSuccess, onError)
                        "up-to-date" -> handleUpToDate(result.data.dialogUri, onSuccess, onError)
                        "resurface-not-required" -> {
                            stateLocalRepository.setConsentStatus(status = 1)
                            stateLocalRepository.consentFormUrl = null
                            onSuccess()
                        }
                    }
                    // Store the key/value pairs sent along with the state, if any
                    keyStorageRepository.saveValues(result.data.actions ?: return@collect)
                }
            }
        }
    }

    private suspend fun Flow<Result<*, *>>.collect() {
        collect { result ->
            when (result) {
                is Result.Success -> Logger2.log("Successful consent registration", null)
                is Result.Error -> Logger2.log("Consent registration error: ${result.rawResponse}", null)
            }
        }
    }

    private suspend fun handleResurfaceRequired(url: String?, onSuccess: () -> Unit, onError: (FormError) -> Unit) {
        // Same path as the optional and up-to-date cases except for the stored status value.
        stateLocalRepository.setConsentStatus(status = 2)
        processWebViewUrl(url, onSuccess, onError)
    }

    private suspend fun handleResurfaceOptional(url: String?, onSuccess: () -> Unit, onError: (FormError) -> Unit) {
        stateLocalRepository.setConsentStatus(status = 3)
        processWebViewUrl(url, onSuccess, onError)
    }

    private suspend fun handleUpToDate(url: String?, onSuccess: () -> Unit, onError: (FormError) -> Unit) {
        stateLocalRepository.setConsentStatus(status = 3)
        processWebViewUrl(url, onSuccess, onError)
    }

    private suspend fun processWebViewUrl(
        url: String?,
        onSuccess: () -> Unit,
        onError: (FormError) -> Unit
    ) {
        // A null, empty or whitespace-only URL, e.g. "  ", reports FormError code 1 and fetches
        // nothing.
        if (url.isNullOrBlank() || url.isEmpty()) {
            Logger2.log("Response dialog content not success: url null or empty", null)
            onError(FormError(1, "Url null or empty"))
        } else {
            // The URL is stored before the fetch, so it stays set even if fetching fails.
            stateLocalRepository.consentFormUrl = url

            // The collector stores the fetched content as the dialog's content, then calls onSuccess.
            stateRepository.fetchState(url).collect(DialogContentCollector(this, onSuccess, onError))
        }
    }
}
