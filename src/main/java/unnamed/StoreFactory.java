/*
 * Provides ConsentPreferences over the module's Context; AppComponent keeps one and shares it
 * between internal key storage and the user id provider.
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
public final class StoreFactory implements Factory {

  public final ActivityModule module;

  public StoreFactory(ActivityModule module) {
    this.module = module;
  }


  @Override
  public final Object get() {
    return Preconditions.checkNotNullFromProvides(new ConsentPreferences(module.getContext()));
  }


}
