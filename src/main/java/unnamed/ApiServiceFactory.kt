/*
 * Dagger factory that builds the ConsentApi service from the Retrofit instance its Provider
 * supplies on each get call.
 */
package unnamed

import dagger.internal.DaggerGenerated
import dagger.internal.Factory
import dagger.internal.Preconditions
import dagger.internal.QualifierMetadata
import dagger.internal.ScopeMetadata
import javax.inject.Provider
import retrofit2.Retrofit

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata
internal class ApiServiceFactory(private val module: ActivityModule, val retrofitProvider: Provider<Retrofit>) :
    Factory<ConsentApi?> {
    override fun get(): ConsentApi {
    	val retrofit = retrofitProvider.get()
    	// checkNotNullFromProvides throws if create returns null, so this factory never hands out
    	// null despite its nullable type.
    	return Preconditions.checkNotNullFromProvides(retrofit.create(ConsentApi::class.java))
    }
}
