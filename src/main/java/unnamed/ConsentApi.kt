/*
 * Retrofit endpoints for the consent service: open a session, record a consent, and fetch dialog
 * HTML as text.
 */
package unnamed

import com.dalmelio.xcmp.data.common.module.Html
import com.dalmelio.xcmp.data.common.module.Json
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Url

interface ConsentApi {

  @Json
  @POST("v1/users/{userId}/platforms/android/stores/{store}/bundles/{bundleId}/session")
  fun postSession(
      @Path("userId") userId: String,
      @Path("bundleId") bundleId: String,
      @Path("store") store: String,
      @Body body: StateRequest
  ): Call<ConsentSessionResponse>

  /**
   * A Void result means success carries no body, so callers can only check the response status.
   */
  @Json
  @POST("v1/users/{userId}/platforms/android/stores/{store}/bundles/{bundleId}/consent/{consentId}")
  fun postConsent(
      @Path("userId") userId: String,
      @Path("bundleId") bundleId: String,
      @Path("consentId") consentId: String,
      @Path("store") store: String,
      @Body body: RegistrationConsentRequest
  ): Call<Void>

  /**
   * A full URL passed here replaces the Retrofit base URL for this call.
   */
  @Html
  @GET
  fun getConsentHtml(@Url url: String): Call<String>
}
