/*
 * Implements ConsentInformation. Status and form URL are read from the view model's local
 * repository, and the user id from UserIdProvider. Consent requests and resets are passed on to
 * ConsentViewModel.
 */
package unnamed

import android.app.Activity
import com.dalmelio.xcmp.data.ConsentRequestParameters
import com.dalmelio.xcmp.data.common.remote.dto.FormError
import com.dalmelio.xcmp.domain.ConsentInformation

internal class ConsentInformationImpl(
    private val stateViewModel: ConsentViewModel,
    private val userIdUseCase: UserIdProvider,
) : ConsentInformation {

    override fun cmpUserId(): String =
        userIdUseCase.getSavedUserId()

    override fun consentStatus(): Int =
        stateViewModel.stateLocalRepository.consentStatus()

    override fun isCanRequestAds(): Boolean {
        // Ads may be requested only when the status is 1 or 3; each consentStatus() call reads the
        // repository again.
        return consentStatus() == 1 ||
            consentStatus() == 3
    }

    override fun isConsentFormAvailable(): Boolean =
        !stateViewModel.stateLocalRepository.consentFormUrl.isNullOrEmpty()

    override fun requestConsentInfo(
        activity: Activity,
        parameters: ConsentRequestParameters?,
        consentInfoUpdateSuccessListener: () -> Unit,
        consentInfoUpdateFailureListener: (FormError) -> Unit,
    ) {
        // An exception from storing the A/B info or from starting ensureConsent becomes
        // FormError(1, message) for the failure listener, so it never reaches the caller.
        runCatching {
            // Stored first, because ConsentParamsProvider reads this field when it builds a
            // StateRequest.
            stateViewModel.stateLocalRepository.abTestInfo = parameters?.abTestInfo
            stateViewModel.ensureConsent(
                context = activity.applicationContext,
                successListener = consentInfoUpdateSuccessListener,
                failureListener = consentInfoUpdateFailureListener,
            )
        }.onFailure {
            consentInfoUpdateFailureListener(FormError(1, it.message.toString()))
        }
    }

    override fun reset() {
        stateViewModel.resetUseCase()
    }
}
