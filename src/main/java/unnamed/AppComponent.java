/*
 * Builds the consent feature's dependency graph by hand and exposes four providers as public
 * fields. The constructor stores three ActivityModules and wires every provider at once. Providers
 * wrapped in DoubleCheck create their value on the first get and return it afterwards, while bare
 * factories create a new value on each request. No dependency value is created until one of the
 * public providers is first asked for.
 */
package unnamed;

import com.dalmelio.xcmp.domain.ConsentInformation;

import dagger.internal.DoubleCheck;

import javax.inject.Provider;

public final class AppComponent {
   public Provider<ConsentInformation> consentInformationProvider;
   public Provider<ConsentViewModel> stateViewModelProvider;
   public Provider<KeyStorageRepository> keyStorageRepositoryProvider;
   public Provider<ConsentDataStore> internalKeyStorageRepositoryProvider;
   public final ActivityModule presentationModule;
   public final ActivityModule dataModule;
   public final ActivityModule navigationModule;

   public AppComponent(ActivityModule presentationModule, ActivityModule dataModule, ActivityModule navigationModule) {
      this.presentationModule = presentationModule;
      this.dataModule = dataModule;
      this.navigationModule = navigationModule;
      initialize(presentationModule, dataModule);
   }

   // Wires the provider graph. Stores, the local state and the view model are single instances.
   public final void initialize(ActivityModule presentationModule, ActivityModule dataModule) {
      // One OkHttp client per component, shared through retrofitProvider.
      Provider clientProvider = DoubleCheck.provider(ClientFactory.Holder.INSTANCE);
      Provider retrofitProvider = DoubleCheck.provider(new ConsentApiFactory(clientProvider));
      Provider consentApiProvider = DoubleCheck.provider(new ApiServiceFactory(dataModule, retrofitProvider));
      // The consent preferences back internal key storage and the user id; the common preferences
      // back common key storage.
      Provider consentPreferencesProvider = DoubleCheck.provider(new StoreFactory(dataModule));
      Provider commonPreferencesProvider = DoubleCheck.provider(new RepositoryFactory(dataModule));
      // Order matters: each factory captures the provider objects passed to it when it is built,
      // so every provider must be assigned before any factory that takes it.
      this.keyStorageRepositoryProvider = DoubleCheck.provider(new CommonKeyStorageFactory(dataModule, commonPreferencesProvider));
      this.internalKeyStorageRepositoryProvider = DoubleCheck.provider(new InternalKeyStorageFactory(dataModule, consentPreferencesProvider));
      Provider localStateProvider = DoubleCheck.provider(new InternalConsentStorageFactory(dataModule, this.internalKeyStorageRepositoryProvider));
      Provider userIdProvider = DoubleCheck.provider(new PrivateSharedPrefFactory(dataModule, consentPreferencesProvider));
      // Unscoped, so each request calls the factory's get again.
      Provider ioDispatcherProvider = new ServiceFactory(dataModule);
      Provider stateRepositoryProvider = DoubleCheck.provider(new StateRepositoryFactory(dataModule, consentApiProvider, userIdProvider, ioDispatcherProvider));
      Provider stateUseCaseProvider = DoubleCheck.provider(new StateUseCaseFactory(dataModule, stateRepositoryProvider, localStateProvider, new SettingsFactory(dataModule), this.keyStorageRepositoryProvider));
      // Both factories are unscoped: each request builds a fresh instance over the shared key
      // storages and local state.
      Provider paramsProvider = new StateRequestUseCaseFactory(presentationModule, this.keyStorageRepositoryProvider, localStateProvider);
      Provider resetProvider = new ConsentSyncTaskFactory(dataModule, this.internalKeyStorageRepositoryProvider, this.keyStorageRepositoryProvider, localStateProvider);
      // The mapper and logger factories are passed unscoped, while the view model itself is
      // created once per component.
      this.stateViewModelProvider = DoubleCheck.provider(new StateViewModelFactory(presentationModule, stateUseCaseProvider, localStateProvider, paramsProvider, new MapperFactory(presentationModule), resetProvider, new LoggerFactory(presentationModule)));
      // Built last because it needs the view model and the user id.
      this.consentInformationProvider = DoubleCheck.provider(new ConsentInformationFactory(presentationModule, this.stateViewModelProvider, userIdProvider));
   }
}
