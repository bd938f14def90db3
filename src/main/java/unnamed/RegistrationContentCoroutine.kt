/*
 * Posts a consent registration to the state API and emits the outcome to a flow collector. The
 * user ID, package name and store are gathered on each call. If no store is set yet, Google is
 * written into the shared StateCacheHolder first, so later readers see it too. The HTTP call runs
 * synchronously through Retrofit's execute(), inside safeApiCall with the repository's dispatcher.
 */
package unnamed

import android.content.Context
import com.dalmelio.xcmp.data.state.remote.Store
import kotlinx.coroutines.flow.FlowCollector
import retrofit2.Response

internal class RegistrationContentCoroutine(
    private val repository: StateRepository2,
    private val context: Context,
    private val registrationKey: String,
    private val registrationRequest: RegistrationConsentRequest
) {

    suspend fun registrationContent(flowCollector: FlowCollector<Result<Void, ResponseError>>) {
        val call = safeApiCall(repository.dispatcher){
            executeRegistration(repository, context, registrationKey, registrationRequest)
        }
        // If safeApiCall yields null, nothing is emitted, and the collector sees no value for this
        // registration.
        call?.let { flowCollector.emit(it) }
    }

    /**
     * Blocks the calling thread until the response arrives, so it is only called inside
     * safeApiCall.
     */
    private fun executeRegistration(
        repository: StateRepository2,
        context: Context,
        registrationKey: String,
        registrationRequest: RegistrationConsentRequest
    ): Response<Void> {
        val userId = repository.getUserIdUseCase()
        val packageName = AppInfoUtils.getPackageName(context)
        // Falls back to Google when no store has been set yet
        val store = synchronized(StateCacheHolder.lock) {
            // The null check and the default assignment both run under StateCacheHolder.lock. Other
            // holders of the lock therefore never see them interleaved.
            if (StateCacheHolder.cachedStore == null) {
                StateCacheHolder.cachedStore = Store.GOOGLE
            }
            // The compiler cannot smart-cast a shared mutable property, so the elvis supplies the
            // non-null Store needed below.
            StateCacheHolder.cachedStore ?: Store.GOOGLE
        }
        return repository
            .stateApi
            .postConsent(
                userId = userId,
                bundleId = packageName,
                consentId = registrationKey,
                store = store.value(),
                body = registrationRequest
            ).execute()
    }
}
