/*
 * Builds the Retrofit instance behind the consent API from an injected OkHttp client.
 */
package unnamed

import com.dalmelio.xcmp.data.common.module.JsonOrHtmlConverterFactory
import dagger.internal.DaggerGenerated
import dagger.internal.Factory
import dagger.internal.Preconditions
import dagger.internal.QualifierMetadata
import dagger.internal.ScopeMetadata
import javax.inject.Provider
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
class ConsentApiFactory(
    private val okHttpClientProvider: Provider<OkHttpClient>
) : Factory<Retrofit> {

  /**
   * Each call builds a new Retrofit. The combined converter pairs Gson for JSON with scalars for
   * plain strings. The base URL comes from the liner.consent.url system property and falls back to
   * the built-in address when that property is unset. Retrofit rejects a base URL without a
   * trailing slash, so any override must end in one.
   */
  override fun get(): Retrofit {
    val call = okHttpClientProvider.get()
    return Preconditions.checkNotNullFromProvides(
        Retrofit.Builder()
            .addConverterFactory(
                JsonOrHtmlConverterFactory(
                    GsonConverterFactory.create(),
                    ScalarsConverterFactory.create()
                )
            )
            .baseUrl(System.getProperty("liner.consent.url", "https://consent-service.example/api/"))
            .client(call)
            .build()
    )
  }
}
