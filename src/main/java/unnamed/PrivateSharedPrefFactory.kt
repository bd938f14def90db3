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
class PrivateSharedPrefFactory(
    private val module: ActivityModule,
    private val privateSharedPrefProvider: Provider<ConsentPreferences>
) : Factory<UserIdProvider> {
    /**
     * Each call builds a new PersistentUserIdProvider from the ConsentPreferences the provider
     * currently returns. The module is not used. checkNotNullFromProvides throws if the result is
     * null.
     */
    override fun get(): UserIdProvider {
        return Preconditions.checkNotNullFromProvides(
            PersistentUserIdProvider(
                privateSharedPrefProvider.get()
            )
        )
    }

}
