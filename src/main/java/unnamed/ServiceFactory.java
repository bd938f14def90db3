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
   * Every call returns the result of q8.e1_2.for_(), passed through Preconditions.new_.
   */
  @Override
  public final Object get() {
    return Preconditions.new_(q8.e1_2.for_());
  }


}
