package unnamed

import android.content.Context
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.flow

class StateRepository2(
    private val stateApi: ConsentApi,
    private val getUserIdUseCase: UserIdProvider,
    private val dispatcher: CoroutineDispatcher
) : StateRepository {

    /**
     * Each flow is cold: the API call runs on every collection and emits exactly one value.
     */
    override fun loadState(
        registrationKey: String,
        registrationRequest: RegistrationConsentRequest,
        context: Context
    ) = flow {
        emit(stateApi.registerConsent(registrationKey, registrationRequest, context))
    }

    /**
     * This emits the getConfig response, whatever the method name says.
     */
    override fun saveState(stateRequest: StateRequest, context: Context) = flow {
        emit(stateApi.getConfig(stateRequest, context))
    }

    override fun fetchState(contentKey: String) = flow {
        emit(stateApi.getFormContent(contentKey))
    }
}
