/*
 * Provides a new FormErrorMapperImpl on each get; AppComponent passes this unscoped factory to
 * StateUseCaseFactory.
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
public final class SettingsFactory implements Factory {
  public final ActivityModule module;

  public SettingsFactory(ActivityModule module) {
    this.module = module;
  }

  @Override
  public final Object get() {
    return Preconditions.checkNotNullFromProvides(new FormErrorMapperImpl());
  }

}
