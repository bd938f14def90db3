/*
 * Gson body describing the device by OS version and model; toString uses the RequestDeviceObject
 * label.
 */
package unnamed

import com.google.gson.annotations.SerializedName

data class DeviceRequestObject(
    @SerializedName("osVersion")
    private val osVersion: String,

    @SerializedName("model")
    private val model: String
) {
  override fun toString(): String {
    return "RequestDeviceObject(osVersion=$osVersion, model=$model)"
  }
}
