/*
 * Suspending view model extension that passes the request and both callbacks unchanged to the
 * state use case.
 */
package unnamed

import android.content.Context
import com.dalmelio.xcmp.data.common.remote.dto.FormError

suspend fun ConsentViewModel.requestNewState(
    request: StateRequest,
    context: Context,
    onSuccess: () -> Unit,
    onFailure: (FormError) -> Unit
) {
    stateUseCase.loadConsentInfo(request, context, onSuccess, onFailure)
}
