/*
 * Dagger factory that assembles a ConsentInformationImpl from a ConsentViewModel and a
 * UserIdProvider. Both are pulled from their Providers on every get call, and a new implementation
 * is built each time.
 */
package unnamed

import com.dalmelio.xcmp.domain.ConsentInformation
import dagger.internal.DaggerGenerated
import dagger.internal.Factory
import dagger.internal.Preconditions
import dagger.internal.QualifierMetadata
import dagger.internal.ScopeMetadata
import javax.inject.Provider

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata
internal class ConsentInformationFactory(
    private val module: ActivityModule,
    val stateViewModelProvider: Provider<ConsentViewModel>,
    val userIdUseCaseProvider: Provider<UserIdProvider>,
) : Factory<ConsentInformation?> {
    override fun get(): ConsentInformation {
        val stateViewModel = stateViewModelProvider.get()
        val userIdUseCase = userIdUseCaseProvider.get()
        // The null check means that injection never receives null, even though the Factory's type
        // parameter is nullable.
        return Preconditions.checkNotNullFromProvides<ConsentInformation>(
            ConsentInformationImpl(
                stateViewModel = stateViewModel,
                userIdUseCase = userIdUseCase,
            )
        )
    }
}
