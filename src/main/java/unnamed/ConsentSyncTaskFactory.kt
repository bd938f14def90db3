/*
 * Dagger factory that supplies the consent sync task as an Action.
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
class ConsentSyncTaskFactory(
    private val module: ActivityModule,
    private val internalKeyStorageRepositoryProvider: Provider<ConsentDataStore>,
    private val keyStorageRepositoryProvider: Provider<KeyStorageRepository>,
    private val localRepositoryProvider: Provider<StateLocalDataSource>
) : Factory<Action> {

  /**
   * Each call takes current instances from the three providers and builds a new task;
   * checkNotNullFromProvides throws if the result is null.
   */
  override fun get(): Action {
    return Preconditions.checkNotNullFromProvides(
        ConsentSyncTask(
            internalKeyStorageRepositoryProvider.get(),
            keyStorageRepositoryProvider.get(),
            localRepositoryProvider.get()
        )
    )
  }
}
