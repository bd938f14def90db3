/*
 * Dagger factory that, on each get(), builds a new ConsentParamsProvider from the module's context
 * and the current values of both providers. It returns that object as the SessionRequestSupplier,
 * and checkNotNullFromProvides throws if the result is null.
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
class StateRequestUseCaseFactory (
        private val module: ActivityModule,
        private val keyStorageRepositoryProvider: Provider<KeyStorageRepository>,
        private val stateLocalRepositoryProvider: Provider<StateLocalDataSource>
) : Factory<SessionRequestSupplier> {

    override fun get(): SessionRequestSupplier {
        return Preconditions.checkNotNullFromProvides(ConsentParamsProvider(module.context, keyStorageRepositoryProvider.get(), stateLocalRepositoryProvider.get()))
    }

}
