/*
 * Dagger factory that builds a StateUseCaseImpl, exposed as ConsentFormManager, from four provided
 * dependencies: the remote and local state repositories, the error mapper and the key storage.
 * Each get call resolves every provider and returns a new instance. The module argument is stored
 * but unused.
 */
package unnamed

import dagger.internal.DaggerGenerated
import dagger.internal.Factory
import dagger.internal.Preconditions
import dagger.internal.QualifierMetadata
import dagger.internal.ScopeMetadata
import javax.inject.Provider

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
class StateUseCaseFactory(
    private val module: ActivityModule,
    private val stateRepositoryProvider: Provider<StateRepository>,
    private val stateLocalRepositoryProvider: Provider<StateLocalDataSource>,
    private val generateFormErrorProvider: Provider<ErrorMapper>,
    private val keyStorageProvider: Provider<KeyStorageRepository>,
) : Factory<ConsentFormManager> {

    override fun get(): ConsentFormManager {
        val stateRepository = stateRepositoryProvider.get()
        val stateLocalRepository = stateLocalRepositoryProvider.get()
        val generateFormErrorUseCase = generateFormErrorProvider.get()
        val keyStorageRepository = keyStorageProvider.get()
        // checkNotNullFromProvides enforces the provider's non-null contract, and a freshly
        // constructed object always passes it.
        return Preconditions.checkNotNullFromProvides(
            StateUseCaseImpl(stateRepository, stateLocalRepository, generateFormErrorUseCase, keyStorageRepository)
        )
    }
}
