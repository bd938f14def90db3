package unnamed

import dagger.internal.DaggerGenerated
import dagger.internal.Factory
import dagger.internal.Preconditions
import dagger.internal.QualifierMetadata
import dagger.internal.ScopeMetadata
import javax.inject.Provider

/**
 * Dagger factory that builds a new KeyStorageRepositoryImpl on each get call, wrapping the store
 * taken from the provider. checkNotNullFromProvides throws rather than return null.
 */
@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
class CommonKeyStorageFactory(
    private val module: ActivityModule,
    private val commonSharedPrefProvider: Provider<SharedPreferencesStore>
) : Factory<KeyStorageRepository> {
    override fun get(): KeyStorageRepository {
        val commonSharedPref = commonSharedPrefProvider.get()
        return Preconditions.checkNotNullFromProvides(KeyStorageRepositoryImpl(commonSharedPref)) as KeyStorageRepository
    }
}
