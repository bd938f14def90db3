/*
 * Provides Kotlin's IO coroutine dispatcher; AppComponent passes this unscoped provider to
 * StateRepositoryFactory as its dispatcher.
 */
package unnamed;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata
public final class ServiceFactory implements Factory {
  public final ActivityModule module;

  public ServiceFactory(ActivityModule module) {
    this.module = module;
  }

  /**
   * Every call returns the result of kotlinx.coroutines.Dispatchers.getIO(), passed through Preconditions.new_.
   */
  @Override
  public final Object get() {
    // Dispatchers.IO is a single shared object, so even unscoped, every get yields the same
    // dispatcher.
    return Preconditions.checkNotNullFromProvides(kotlinx.coroutines.Dispatchers.getIO());
  }


}
