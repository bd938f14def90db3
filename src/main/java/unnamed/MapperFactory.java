/*
 * Provides a RegistrationRequestFactory built from the module's Context; AppComponent passes it,
 * unscoped, to StateViewModelFactory.
 */
package unnamed;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

/**
 * Factory class for creating instances of ConsentRequestFactory.
 */
@DaggerGenerated
@QualifierMetadata
@ScopeMetadata
public final class MapperFactory implements Factory {
  public final ActivityModule module;

  public MapperFactory(ActivityModule module) {
    this.module = module;
  }

  @Override
  public final Object get() {
    // Nothing here caches the result, so every get builds a new object.
    return Preconditions.checkNotNullFromProvides(new RegistrationRequestFactory(module.getContext()));
  }

}
