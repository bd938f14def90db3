package unnamed

import com.dalmelio.xcmp.data.common.module.Html
import com.dalmelio.xcmp.data.common.module.Json
import retrofit2.Call

interface ConsentApi {

  /**
   * There is no leading slash, so this path resolves below the api/ segment of the
   * ConsentApiFactory base URL. A leading slash would drop that segment.
   */
  @Json
  @na.p_2("v1/users/{userId}/platforms/android/stores/{store}/bundles/{bundleId}/session")
  fun postSession(
      @na.s_2("userId") userId: String,
      @na.s_2("bundleId") bundleId: String,
      @na.s_2("store") store: String,
      @na.a_2 body: StateRequest
  ): Call<ConsentSessionResponse>

  @Json
  @na.p_2("v1/users/{userId}/platforms/android/stores/{store}/bundles/{bundleId}/consent/{consentId}")
  fun postConsent(
      @na.s_2("userId") userId: String,
      @na.s_2("bundleId") bundleId: String,
      @na.s_2("consentId") consentId: String,
      @na.s_2("store") store: String,
      @na.a_2 body: RegistrationConsentRequest
  ): Call<Void>

  /**
   * Typed as String with the Html marker, unlike the JSON endpoints above.
   */
  @Html
  @na.f_2
  fun getConsentHtml(@na.y_2 url: String): Call<String>
}
