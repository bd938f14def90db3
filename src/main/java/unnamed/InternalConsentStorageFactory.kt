/*
 * Dagger factory that builds a new LocalStateRepository on each get call, wrapping the
 * ConsentDataStore from its provider. The module argument is stored but never read.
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
class InternalConsentStorageFactory(
    private val module: ActivityModule,
    private val keyStorageProvider: Provider<ConsentDataStore>,
) : Factory<StateLocalDataSource> {

    override fun get(): StateLocalDataSource {
        val keyStorage = keyStorageProvider.get()
        return Preconditions.checkNotNullFromProvides(LocalStateRepository(keyStorage))
    }
}
