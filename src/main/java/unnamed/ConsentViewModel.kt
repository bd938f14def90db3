/*
 * Decides whether consent must be refreshed before the caller goes on. A stored status of 2
 * together with a stored form URL counts as done, and the success listener runs at once on the
 * calling thread. Otherwise fresh request parameters go, with both listeners, to requestNewState
 * in a coroutine on the injected dispatcher.
 */
package unnamed

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalmelio.xcmp.data.common.remote.dto.FormError
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch

class ConsentViewModel(
        val stateUseCase: ConsentFormManager,
        val stateLocalRepository: StateLocalDataSource,
        private val stateRequestUseCase: SessionRequestSupplier,
        val getRegistrationConsentRequestUseCase: ConsentRequestFactory,
        val resetUseCase: Action,
        val dispatcher: CoroutineDispatcher
) : ViewModel() {

    fun ensureConsent(
            context: Context,
            successListener: () -> Unit,
            failureListener: (FormError) -> Unit
    ) {
        if ((stateLocalRepository.consentStatus() == 2) && (stateLocalRepository.consentFormUrl != null)) {
            successListener()
        } else {
            // The request parameters are built before the coroutine starts.
            val newStatusRequestParams = stateRequestUseCase.invoke()
            // viewModelScope cancels this coroutine when the view model is cleared, so neither
            // listener may run in that case.
            viewModelScope.launch(dispatcher) {
                requestNewState(newStatusRequestParams, context, successListener, failureListener)
            }
        }
    }
}
