package unnamed

import android.content.Context

/**
 * Builds the request from payload, params and token, then passes it with the key to
 * showConsentForm.
 */
internal suspend fun StateViewModel.registrationConsent(
    registrationKey: String,
    payload: String,
    params: String,
    token: AbTestInfo,
    context: Context,
){
    val consentRequest = consentRequestFactory.createRequest(payload, params, token)
    this.stateUseCase.showConsentForm(registrationKey, consentRequest, context)
}
