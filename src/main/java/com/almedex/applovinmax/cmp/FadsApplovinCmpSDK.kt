/*
 * Sets up the AppLovin SDK and reports the user's consent status. fAdsConsentInitialize configures
 * an SDK instance with the provider and an optional user id, starts SDK initialization, and turns
 * the reported consent dialog state into a FAdsApplovinMaxConsentData. Each state-specific builder
 * stores that model in configConsent, passes it to the caller's callback, then forwards it to the
 * delegate registered on FadsApplovinMaxCmpWrapper, if there is one. The CMP repository from the
 * service locator decides whether a dialog is still needed.
 */
package com.almedex.applovinmax.cmp

import android.content.Context
import android.util.Log
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.almedex.applovinmax.cmp.api.FAdsApplovinMaxConsentDelegate
import com.almedex.applovinmax.cmp.api.FadsApplovinMaxCmpWrapper
import com.almedex.applovinmax.cmp.injection.CmpServiceLocator

class FadsApplovinCmpSDK internal constructor(private val serviceLocator: CmpServiceLocator) :
        IFadsApplovinCmpSDK
{
    // Latest consent model produced by one of the four state builders; null until one of them has
    // run.
    private var configConsent: FAdsApplovinMaxConsentData? = null

    private fun callListenerCmpStatus(model: FAdsApplovinMaxConsentData) {

        // The delegate is looked up at call time, so one registered after initialization started
        // still gets the result; with none registered, only the callback is told.
        val consentListener: FAdsApplovinMaxConsentDelegate? =
                FadsApplovinMaxCmpWrapper.getFAdsApplovinMaxConsentDelegate()

        if (null != consentListener)
        {
            consentListener.FAdsConsentStatus(model)
        }

    }

    // APPLIES case: the dialog is requested only when the repository reports no consent, e.g.
    // isConsentGrantedByUser() false gives shouldShowConsentDialog true.
    private fun createCmpModelStateApplies(callback: (FAdsApplovinMaxConsentData) -> Unit)
    {
        val consentData = createCmpStatusModel(
                isSuccess = true,
                isGDPRApply = true,
                shouldShowConsentDialog = !serviceLocator.cmpManagerRepository()
                        .isConsentGrantedByUser(),
                consentState = AppLovinSdkConfiguration.ConsentDialogState.APPLIES.name
        )

        // Every builder keeps this order: record the model, then call the caller's callback, then
        // the global delegate.
        configConsent = consentData
        callback.invoke(consentData)

        callListenerCmpStatus(consentData)
    }

    // Fallback when the state is undetermined and no consent is stored: isSuccess false marks the
    // status as unknown while still asking for the dialog.
    private fun createCmpModelStateInCaseError(callback: (FAdsApplovinMaxConsentData) -> Unit)
    {
        val consentData = createCmpStatusModel(
                isSuccess = false,
                isGDPRApply = true,
                shouldShowConsentDialog = true,
                consentState = AppLovinSdkConfiguration.ConsentDialogState.UNKNOWN.name
        )

        configConsent = consentData
        callback.invoke(consentData)

        callListenerCmpStatus(consentData)
    }

    // State is undetermined but the repository already holds granted consent, so the result counts
    // as success and no dialog is requested.
    private fun createCmpModelStateInCaseV1Migration(callback: (FAdsApplovinMaxConsentData) -> Unit)
    {
        //migration code: if user has already consent grant by old cmp,
        // then he shouldn't see consent dialog.
        val consentData = createCmpStatusModel(
                isSuccess = true,
                isGDPRApply = true,
                shouldShowConsentDialog = false,
                consentState = AppLovinSdkConfiguration.ConsentDialogState.UNKNOWN.name
        )

        configConsent = consentData
        callback.invoke(consentData)

        callListenerCmpStatus(consentData)
    }

    // DOES_NOT_APPLY case: GDPR is marked as not applying and no dialog is requested.
    private fun createCmpModelStateNotApply(callback: (FAdsApplovinMaxConsentData) -> Unit)
    {
        val consentData = createCmpStatusModel(
                isSuccess = true,
                isGDPRApply = false,
                shouldShowConsentDialog = false,
                consentState = AppLovinSdkConfiguration.ConsentDialogState.DOES_NOT_APPLY.name
        )

        configConsent = consentData
        callback.invoke(consentData)

        callListenerCmpStatus(consentData)
    }

    // Takes this instance's monitor while building the model; each call returns a new data object.
    @Synchronized
    private fun createCmpStatusModel(
            isSuccess: Boolean,
            isGDPRApply: Boolean,
            shouldShowConsentDialog: Boolean,
            consentState: String
    ): FAdsApplovinMaxConsentData
    {
        return FAdsApplovinMaxConsentData(
                isSuccess,
                isGDPRApply,
                shouldShowConsentDialog,
                consentState
        )
    }

    // Applies the provider and optional user id before initialization; the SDK instance comes from
    // the given AppLovinSdkSettings when present, otherwise from the context alone.
    private fun setApplovinSettings(
            appContext: Context,
            fAdsApplovinMaxSettings: FAdsApplovinMaxSettings?,
            provider: String,
            userIdFromClient: String?
    )
    {
        fAdsApplovinMaxSettings?.appLovinSdkSettings?.let {
            val applovinInstance =
                    AppLovinSdk.getInstance(it, appContext).apply {
                        mediationProvider = provider
                    }
            // The user id is applied only when one is given; the default instance stays untouched
            if (userIdFromClient != null) applovinInstance.userIdentifier = userIdFromClient
        } ?: run {
            // Reached when settings or its appLovinSdkSettings is null, because the safe-call
            // chain then yields null.
            AppLovinSdk.getInstance(appContext).apply {
                mediationProvider = provider
                if (userIdFromClient != null) userIdentifier = userIdFromClient
            }
        }
    }

    // The callback receives one model each time the SDK's initialization callback fires; it is
    // never called when no activity is available.
    override fun fAdsConsentInitialize(
            provider: String,
            userIdFromClient: String?,
            settings: FAdsApplovinMaxSettings?,
            function: (FAdsApplovinMaxConsentData) -> Unit
    )
    {
        val TAG = "ApplovinMax[F]"

        // Exceptions raised during setup are logged and not rethrown, so the caller gets no
        // callback in that case; a null activity skips the whole block silently.
        try {

            //Applovin init code.
            serviceLocator.getActivity()?.applicationContext?.let {appContext->
                setApplovinSettings(
                        appContext,
                        settings,
                        provider,
                        userIdFromClient
                )
                // The application context, not the activity, is passed to the SDK; the state
                // mapping below runs in the SDK's completion callback.
                AppLovinSdk.initializeSdk(appContext){ configuration ->
                    Log.d(TAG, "CMP, fAdsConsentInitialize is done")

                    // Any state other than DOES_NOT_APPLY and APPLIES, such as UNKNOWN, becomes
                    // the migration model when consent exists and the error model otherwise.
                    when (configuration.consentDialogState) {
                        AppLovinSdkConfiguration.ConsentDialogState.DOES_NOT_APPLY -> {
                            // Does not apply to user location
                            // Do not show consent dialog
                            createCmpModelStateNotApply(function)
                        }

                        AppLovinSdkConfiguration.ConsentDialogState.APPLIES -> {
                            // Apply to user location
                            // Show consent dialog
                            createCmpModelStateApplies(function)
                        }

                        else -> {
                            // Consent status unknown.

                            if(serviceLocator.cmpManagerRepository().isConsentGrantedByUser())
                            {
                                //migration code: user has already granted consent
                                createCmpModelStateInCaseV1Migration(function)
                            }
                            else
                            {
                                // no consent granted yet, so the dialog should be shown
                                createCmpModelStateInCaseError(function)
                            }
                        }
                    }

                }

            }
        }
        catch (e: Exception) {
            // The fixed fallback text is logged when the exception has no localized message.
            Log.e("FadsApplovinCmpSDK: ", e.localizedMessage?.toString() ?: "fAdsConsentInitialize error.")
        }
    }
}
