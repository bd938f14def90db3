/*
 * Dagger factory that builds a new StateRepository2 on each get call from the API, user ID
 * provider and coroutine dispatcher supplied by its providers. The module argument is stored but
 * not used.
 */
package unnamed

import dagger.internal.DaggerGenerated
import dagger.internal.Factory
import dagger.internal.Preconditions
import dagger.internal.QualifierMetadata
import dagger.internal.ScopeMetadata
import javax.inject.Provider
import kotlinx.coroutines.CoroutineDispatcher

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
class StateRepositoryFactory(
    private val module: ActivityModule,
    private val stateApiProvider: Provider<ConsentApi>,
    private val userIdProvider: Provider<UserIdProvider>,
    private val dispatcherProvider: Provider<CoroutineDispatcher>,
) : Factory<StateRepository> {

    override fun get(): StateRepository {
        // Each provider is resolved once per get call, in the same order as the StateRepository2
        // constructor arguments.
        val stateApi = stateApiProvider.get()
        val getUserIdUseCase = userIdProvider.get()
        val dispatcher = dispatcherProvider.get()
        return Preconditions.checkNotNullFromProvides(
            StateRepository2(stateApi, getUserIdUseCase, dispatcher)
        )
    }
}
