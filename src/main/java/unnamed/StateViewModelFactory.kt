package unnamed

import dagger.internal.DaggerGenerated
import dagger.internal.Factory
import dagger.internal.Preconditions
import dagger.internal.QualifierMetadata
import dagger.internal.ScopeMetadata
import kotlinx.coroutines.CoroutineDispatcher
import javax.inject.Provider

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
class StateViewModelFactory (
    private val module: ActivityModule,
    private val stateUseCaseProvider: Provider<ConsentFormManager>,
    private val localRepositoryProvider: Provider<StateLocalDataSource>,
    private val requestUseCaseProvider: Provider<SessionRequestSupplier>,
    private val consentRequestUseCaseProvider: Provider<ConsentRequestFactory>,
    private val resetUseCaseProvider: Provider<Action>,
    private val dispatcherProvider: Provider<CoroutineDispatcher>,
    ) : Factory<ConsentViewModel> {
    /**
     * Every provider is asked again on each get(), so each call builds a new ConsentViewModel.
     */
    override fun get(): ConsentViewModel {
        val stateUseCase = stateUseCaseProvider.get()
        val localRepository = localRepositoryProvider.get()
        val requestUseCaseProvider = requestUseCaseProvider.get()
        val consentRequestUseCaseProvider = consentRequestUseCaseProvider.get()
        val resetUseCaseProvider = resetUseCaseProvider.get()
        val dispatcher = dispatcherProvider.get()
        // Only the first two arguments are named. The rest are positional, so their order must
        // match the ConsentViewModel constructor parameters that follow localRepository.
        return Preconditions.checkNotNullFromProvides(
            ConsentViewModel(
                stateUseCase = stateUseCase,
                stateLocalRepository = localRepository,
                requestUseCaseProvider,
                consentRequestUseCaseProvider,
                resetUseCaseProvider,
                dispatcher,
            )
        )
    }

}
