/*
 * Gson body for recording a consent: the TC and additional consent strings plus SDK, device,
 * application and optional A/B test details.
 */
package unnamed

import com.google.gson.annotations.SerializedName

/**
 * With the converter's default Gson, a null abTest is left out of the JSON instead of being
 * written as null.
 */
data class RegistrationConsentRequest(
    @SerializedName("tcString")
    private val tcString: String,

    @SerializedName("additionalConsent")
    private val acString: String,

    @SerializedName("sdk")
    private val sdk: RequestSDKObject,

    @SerializedName("device")
    private val device: DeviceRequestObject,

    @SerializedName("application")
    private val application: RegistrationConsentApplicationObject,

    @SerializedName("ab")
    private val abTest: AbTestObject?
) {
  override fun toString(): String {
    return "RegistrationConsentRequest(tcString=$tcString, acString=$acString, sdk=$sdk, device=$device, " +
        "application=$application, abTest=$abTest)"
  }
}
