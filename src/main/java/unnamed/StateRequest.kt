/*
 * Request body for the state call. SerializedName sets each JSON key, and consent and abTest may
 * be null.
 */
package unnamed

import com.google.gson.annotations.SerializedName

data class StateRequest(
    @SerializedName("language")
    private val language: String,
    @SerializedName("consent")
    private val consent: ConsentStateObject?,
    @SerializedName("sdk")
    private val sdk: RequestSDKObject,
    @SerializedName("device")
    private val device: DeviceRequestObject,
    @SerializedName("application")
    private val application: AppVersionInfo,
    @SerializedName("ab")
    private val abTest: AbTestObject?
)
