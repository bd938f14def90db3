/*
 * Builds a registration consent request from the payload, params and token, then asks the state
 * use case to show the consent form with it.
 */
package unnamed

import android.content.Context

internal suspend fun ConsentViewModel.registrationConsent(
    registrationKey: String,
    payload: String,
    params: String,
    token: AbTestInfo?,
    context: Context,
){
    val consentRequest = getRegistrationConsentRequestUseCase.createRequest(payload, params, token)
    this.stateUseCase.showConsentForm(registrationKey, consentRequest, context)
}
