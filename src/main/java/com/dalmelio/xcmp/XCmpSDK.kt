/*
 * Public entry point for fetching consent information and showing the consent form. Every public
 * method except setStore first builds the shared AppComponent in ConsentSdkHolder.sharedInstance
 * if it is still null, using ActivityModule instances made from the given activity, and then takes
 * objects from that component's providers. showPreferenceCenter refreshes consent info when no
 * form is available and then goes through showConsentForm, which loads a ConsentFormDialog via
 * loadConsentForm and shows it once loading succeeds. setStore keeps the first Store given in
 * StateCacheHolder under its lock.
 */
package com.dalmelio.xcmp

import android.app.Activity
import com.dalmelio.xcmp.data.ConsentRequestParameters
import com.dalmelio.xcmp.data.common.remote.dto.FormError
import com.dalmelio.xcmp.data.state.remote.Store
import com.dalmelio.xcmp.domain.ConsentInformation
import com.dalmelio.xcmp.presentation.dialog.ConsentDialog
import dagger.internal.Preconditions
import unnamed.ActivityBrowserLauncher
import unnamed.ActivityModule
import unnamed.AppComponent
import unnamed.ConsentFormDialog
import unnamed.ConsentSdkHolder
import unnamed.ConsentWebViewClient
import unnamed.GsonUriArgsParser
import unnamed.RenderTimeoutGuard
import unnamed.StateCacheHolder

object XCmpSDK {

    /**
     * Success goes to onConsentFormLoaded and failure to onConsentFormLoadFailed, so onFailure
     * receives both load errors and whatever nullable error the dialog reports when it is shown.
     */
    fun showConsentForm(
        activity: Activity,
        onSuccess: () -> Unit,
        onFailure: (FormError?) -> Unit,
    ) {
        loadConsentForm(
            activity = activity,
            consentFormLoadSuccessListener = { consentDialog ->
                onConsentFormLoaded(onSuccess, activity, onFailure, consentDialog)
            },
            consentFormLoadFailureListener = { formError: FormError ->
                onConsentFormLoadFailed(onFailure, formError)
            },
        )
    }

    fun showPreferenceCenter(
        activity: Activity,
        onConsentFormLoadSuccessListener: () -> Unit,
        onConsentDialogDismissedListener: (FormError?) -> Unit,
    ) {
        // Builds the library component on first use
        if (ConsentSdkHolder.sharedInstance == null) {
            // Three modules wrap the same activity. They fill the presentation, data and
            // navigation slots of AppComponent, whose constructor takes them in that order.
            // Because the component is built only while sharedInstance is null, later calls with
            // another activity reuse the modules built from the first one.
            val dataModule = Preconditions.checkNotNull(ActivityModule(activity))
            val presentationModule = Preconditions.checkNotNull(ActivityModule(activity))
            val navigationModule = Preconditions.checkNotNull(ActivityModule(activity))
            // Dagger's checkBuilderRequirement throws IllegalStateException if a module is null,
            // so the component is never built with a missing module.
            Preconditions.checkBuilderRequirement(presentationModule, ActivityModule::class.java)
            Preconditions.checkBuilderRequirement(dataModule, ActivityModule::class.java)
            Preconditions.checkBuilderRequirement(navigationModule, ActivityModule::class.java)
            ConsentSdkHolder.sharedInstance = AppComponent(presentationModule, dataModule, navigationModule)
        }
        // With no form available yet, consent info is requested first and the form is shown only
        // from its success callback. The dismissal listener also serves as the failure listener,
        // because a function taking FormError? accepts any FormError.
        if (consentInfo(activity).isConsentFormAvailable().not()) {
            requestConsentInfo(
                activity = activity,
                consentInfoUpdateSuccessListener = {
                    showConsentFormAfterUpdate(
                        activity,
                        onConsentFormLoadSuccessListener,
                        onConsentDialogDismissedListener,
                    )
                },
                consentInfoUpdateFailureListener = onConsentDialogDismissedListener,
            )
        } else {
            // A form is already available, so it is shown without a new consent info request.
            showConsentForm(activity, onConsentFormLoadSuccessListener, onConsentDialogDismissedListener)
        }
    }

    private fun showConsentFormAfterUpdate(
        activity: Activity,
        onSuccess: () -> Unit,
        onFailure: (FormError?) -> Unit,
    ) {
        showConsentForm(activity, onSuccess, onFailure)
    }

    /**
     * parameters defaults to null. The call and both listeners are passed unchanged to
     * ConsentInformation.requestConsentInfo.
     */
    fun requestConsentInfo(
        activity: Activity,
        parameters: ConsentRequestParameters? = null,
        consentInfoUpdateSuccessListener: () -> Unit,
        consentInfoUpdateFailureListener: (FormError) -> Unit,
    ) {
        // Builds the library component on first use
        if (ConsentSdkHolder.sharedInstance == null) {
            val dataModule = Preconditions.checkNotNull(ActivityModule(activity))
            val presentationModule = Preconditions.checkNotNull(ActivityModule(activity))
            val navigationModule = Preconditions.checkNotNull(ActivityModule(activity))
            Preconditions.checkBuilderRequirement(presentationModule, ActivityModule::class.java)
            Preconditions.checkBuilderRequirement(dataModule, ActivityModule::class.java)
            Preconditions.checkBuilderRequirement(navigationModule, ActivityModule::class.java)
            ConsentSdkHolder.sharedInstance = AppComponent(presentationModule, dataModule, navigationModule)
        }
        consentInfo(activity).requestConsentInfo(
            activity,
            parameters,
            consentInfoUpdateSuccessListener,
            consentInfoUpdateFailureListener,
        )
    }

    /**
     * The first store set wins. Passing the same instance again does nothing, because the check is
     * by identity (!==), while any other instance, even an equal one, makes error() throw
     * IllegalStateException. The lock keeps the read and the write together, so two threads can't
     * both see null and set different stores.
     */
    fun setStore(store: Store) {
        synchronized(StateCacheHolder.lock) {
            val currentStore = StateCacheHolder.cachedStore
            if (currentStore == null) {
                StateCacheHolder.cachedStore = store
            } else if (currentStore !== store) {
                error("You can't change store after the first request")
            }
        }
    }

    fun consentInfo(activity: Activity): ConsentInformation {
        // Builds the library component on first use
        if (ConsentSdkHolder.sharedInstance == null) {
            val dataModule = Preconditions.checkNotNull(ActivityModule(activity))
            val presentationModule = Preconditions.checkNotNull(ActivityModule(activity))
            val navigationModule = Preconditions.checkNotNull(ActivityModule(activity))
            Preconditions.checkBuilderRequirement(presentationModule, ActivityModule::class.java)
            Preconditions.checkBuilderRequirement(dataModule, ActivityModule::class.java)
            Preconditions.checkBuilderRequirement(navigationModule, ActivityModule::class.java)
            ConsentSdkHolder.sharedInstance = AppComponent(presentationModule, dataModule, navigationModule)
        }
        // Throws UninitializedPropertyAccessException with this message if sharedInstance still
        // reads as null after the build step.
        val component = ConsentSdkHolder.sharedInstance
            ?: throw UninitializedPropertyAccessException("lateinit property libraryComponent has not been initialized")
        return component.consentInformationProvider.get()
    }

    fun loadConsentForm(
        activity: Activity,
        consentFormLoadSuccessListener: (ConsentDialog) -> Unit,
        consentFormLoadFailureListener: (FormError) -> Unit,
    ) {
        // Builds the library component on first use
        if (ConsentSdkHolder.sharedInstance == null) {
            val dataModule = Preconditions.checkNotNull(ActivityModule(activity))
            val presentationModule = Preconditions.checkNotNull(ActivityModule(activity))
            val navigationModule = Preconditions.checkNotNull(ActivityModule(activity))
            Preconditions.checkBuilderRequirement(presentationModule, ActivityModule::class.java)
            Preconditions.checkBuilderRequirement(dataModule, ActivityModule::class.java)
            Preconditions.checkBuilderRequirement(navigationModule, ActivityModule::class.java)
            ConsentSdkHolder.sharedInstance = AppComponent(presentationModule, dataModule, navigationModule)
        }
        val component = ConsentSdkHolder.sharedInstance
            ?: throw UninitializedPropertyAccessException("lateinit property libraryComponent has not been initialized")
        // The state view model is taken from the same provider twice, here and for
        // webViewStateViewModel. Whether both are one object depends on that provider's scoping.
        val stateViewModel = component.stateViewModelProvider.get()
        val keyStorageRepository = component.keyStorageRepositoryProvider.get()
        val internalKeyStorageRepository = component.internalKeyStorageRepositoryProvider.get()
        // The router uses the navigation module's context, while the web view client below uses
        // the presentation module's context.
        val router = Preconditions.checkNotNullFromProvides(ActivityBrowserLauncher(component.navigationModule.context))
        val webViewStateViewModel = component.stateViewModelProvider.get()
        val urlSchemeActionUseCase = Preconditions.checkNotNullFromProvides(GsonUriArgsParser())
        val webViewXClient = Preconditions.checkNotNullFromProvides(
            ConsentWebViewClient(component.presentationModule.context, webViewStateViewModel, urlSchemeActionUseCase),
        )
        val consentInformation = component.consentInformationProvider.get()
        val webViewRenderContentUseCase = Preconditions.checkNotNullFromProvides(RenderTimeoutGuard())
        // Each call assembles a new ConsentFormDialog from the collected parts. That dialog then
        // runs the load and reports through the two listeners.
        Preconditions.checkNotNullFromProvides(
            ConsentFormDialog(
                stateViewModel,
                keyStorageRepository,
                internalKeyStorageRepository,
                router,
                webViewXClient,
                consentInformation,
                webViewRenderContentUseCase,
            ),
        ).loadConsentForm(activity, consentFormLoadSuccessListener, consentFormLoadFailureListener)
    }

    /**
     * onSuccess fires as soon as the form has loaded, before the dialog is shown, so the caller is
     * notified at load time rather than at dismissal.
     */
    private fun onConsentFormLoaded(
        onSuccess: () -> Unit,
        activity: Activity,
        onFailure: (FormError?) -> Unit,
        consentDialog: ConsentDialog,
    ) {
        onSuccess()
        consentDialog.show(activity, onFailure)
    }

    /**
     * Widens the non-null load error to the nullable FormError? callback shared with the dialog's
     * dismissal path.
     */
    private fun onConsentFormLoadFailed(
        onFailure: (FormError?) -> Unit,
        formError: FormError,
    ) {
        onFailure(formError)
    }
}
