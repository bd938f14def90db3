/*
 * Gson-serialized payload carrying a version string under the JSON key "version".
 */
package unnamed

import com.google.gson.annotations.SerializedName

data class RegistrationConsentApplicationObject(
    @SerializedName("version") val version: String
)
