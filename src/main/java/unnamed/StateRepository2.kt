/*
 * Repository whose load and save methods return cold flows. Nothing runs until the flow is
 * collected; then a helper coroutine object is built and emits into the collector.
 */
package unnamed

import android.content.Context
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.flow

class StateRepository2(
    val stateApi: ConsentApi,
    val getUserIdUseCase: UserIdProvider,
    val dispatcher: CoroutineDispatcher
) : StateRepository {

    override fun loadState(
        registrationKey: String,
        registrationRequest: RegistrationConsentRequest,
        context: Context
    ) = flow {
        RegistrationContentCoroutine(this@StateRepository2, context, registrationKey, registrationRequest).registrationContent(this)
    }

    /**
     * This emits the session (state) response, whatever the method name says.
     */
    override fun saveState(stateRequest: StateRequest, context: Context) = flow {
        StateFetchCoroutine(this@StateRepository2, context, stateRequest).fetchState(this)
    }

    /**
     * Delegates the content fetch straight to the API, passing the repository's dispatcher.
     */
    override fun fetchState(contentKey: String) = stateApi.dialogContent(contentKey, dispatcher)
}
