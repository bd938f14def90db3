/*
 * Provides a SharedPreferencesStore over the module's Context, new on each get; AppComponent keeps
 * one as the common preferences behind common key storage.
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
public final class RepositoryFactory implements Factory {

  public final ActivityModule module;

  public RepositoryFactory(ActivityModule module) {
    this.module = module;
  }


  @Override
  public final Object get() {
    return Preconditions.checkNotNullFromProvides(new SharedPreferencesStore(module.getContext()));
  }


}
