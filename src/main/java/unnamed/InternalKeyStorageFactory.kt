package unnamed

import dagger.internal.DaggerGenerated
import dagger.internal.Factory
import dagger.internal.Preconditions
import dagger.internal.QualifierMetadata
import dagger.internal.ScopeMetadata
import javax.inject.Provider

/**
 * Dagger factory that builds a new ConsentStorage over the provider's preferences on each get
 * call. The null check throws instead of returning null.
 */
@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
class InternalKeyStorageFactory(
    private val module: ActivityModule,
    private val privateSharedPrefProvider: Provider<ConsentPreferences>
) : Factory<ConsentDataStore> {
    override fun get(): ConsentDataStore {
        val privateSharedPref = privateSharedPrefProvider.get()
        return Preconditions.checkNotNullFromProvides(ConsentStorage(privateSharedPref)) as ConsentDataStore
    }
}
