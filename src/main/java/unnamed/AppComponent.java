package unnamed;

import com.dalmelio.xcmp.domain.ConsentInformation;

import dagger.internal.DoubleCheck;

import javax.inject.Provider;

public final class AppComponent {
   public Provider<PreferencesDataSource> preferencesDataSourceProvider;
   public Provider<ConsentRepository> consentRepositoryProvider;
   public Provider<ConsentManager> consentManagerProvider;
   public Provider<ConsentInformation> consentInformationProvider;
   public Provider<ConsentStorage> consentStorageProvider;
   public Provider<ConsentApi> consentApiProvider;
   public Provider<StorageDataSource> storageDataSourceProvider;
   public Provider<ConsentPreferences> consentPreferencesProvider;
   public SettingsFactory settingsFactory;
   public PreferencesReaderFactory preferencesReaderFactory;
   public final ActivityModule activityModule;
   public final ConsentDependencies dependencies;

   /**
    * Fields are set before the provider graph is wired.
    */
   public AppComponent(ActivityModule activityModule, ActivityModule3 storageModule, ConsentDependencies dependencies) {
      this.activityModule = activityModule;
      this.dependencies = dependencies;
      initialize(activityModule, storageModule);
   }

   // Wires the provider graph.
   public final void initialize(ActivityModule activityModule, ActivityModule3 storageModule) {
      Provider clientProvider = DoubleCheck.if__2(ClientFactory.Holder.INSTANCE);
      Provider httpServiceProvider = DoubleCheck.if__2(new HttpServiceFactory(clientProvider));
      this.consentApiProvider = DoubleCheck.if__2(new ConsentApiFactory(activityModule, httpServiceProvider));
      // Assigned to the field and a local together so later lines can use either.
      Provider preferencesProvider = this.consentPreferencesProvider = DoubleCheck.if__2(new StoreFactory(storageModule));
      PreferencesReaderFactory readerFactory = this.preferencesReaderFactory = new PreferencesReaderFactory(activityModule, preferencesProvider);
      LoggerFactory loggerFactory = new LoggerFactory(activityModule);
      this.consentRepositoryProvider = DoubleCheck.if__2(new ConsentRepositoryFactory(activityModule, this.consentApiProvider, readerFactory, loggerFactory));
      Provider storageProvider = this.consentStorageProvider = DoubleCheck.if__2(new ConsentStorageFactory(storageModule, this.consentPreferencesProvider));
      this.storageDataSourceProvider = DoubleCheck.if__2(new StorageDataSourceFactory(activityModule, storageProvider));
      this.settingsFactory = new SettingsFactory(activityModule);
      Provider sharedPreferencesProvider = DoubleCheck.if__2(new RepositoryFactory(storageModule));
      Provider preferencesSourceProvider = this.preferencesDataSourceProvider = DoubleCheck.if__2(new PreferencesDataSourceFactory(storageModule, sharedPreferencesProvider));
      // The settings factory is handed over unwrapped, unlike the providers around it.
      Provider interactorProvider = DoubleCheck.if__2(new ConsentInteractorFactory(activityModule, this.consentRepositoryProvider, this.storageDataSourceProvider, this.settingsFactory, preferencesSourceProvider));
      Provider<PreferencesDataSource> preferencesDataSource = this.preferencesDataSourceProvider;
      Provider<StorageDataSource> storageDataSource = this.storageDataSourceProvider;
      PreferencesSyncFactory preferencesSyncFactory = new PreferencesSyncFactory(activityModule, preferencesDataSource, storageDataSource);
      MapperFactory mapperFactory = new MapperFactory(activityModule);
      StorageSyncFactory storageSyncFactory = new StorageSyncFactory(activityModule, this.consentStorageProvider, preferencesDataSource, storageDataSource);
      ServiceFactory serviceFactory = new ServiceFactory(activityModule);
      Provider managerProvider = this.consentManagerProvider = DoubleCheck.if__2(new ConsentManagerFactory(activityModule, interactorProvider, storageDataSource, preferencesSyncFactory, mapperFactory, storageSyncFactory, serviceFactory));
      // Built last because it needs the manager provider and the preferences reader factory.
      this.consentInformationProvider = DoubleCheck.if__2(new ConsentInformationFactory(activityModule, managerProvider, this.preferencesReaderFactory));
   }
}
