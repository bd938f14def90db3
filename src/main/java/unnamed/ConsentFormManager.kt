/*
 * Suspend contract: one call loads consent info for a StateRequest and reports through success or
 * FormError callbacks, the other shows a form by URL.
 */
package unnamed

import android.content.Context
import com.dalmelio.xcmp.data.common.remote.dto.FormError

interface ConsentFormManager {
    suspend fun loadConsentInfo(
        request: StateRequest,
        context: Context,
        onSuccess: () -> Unit,
        onError: (FormError) -> Unit,
    )

    suspend fun showConsentForm(
        url: String,
        sessionId: RegistrationConsentRequest,
        context: Context,
    )
}
