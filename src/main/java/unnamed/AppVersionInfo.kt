/*
 * Gson body holding an app display name and version; both fields are private, so only toString
 * exposes them.
 */
package unnamed

import com.google.gson.annotations.SerializedName

data class AppVersionInfo(
    @SerializedName("displayName")
    private val displayName: String,

    @SerializedName("version")
    private val version: String
) {
  override fun toString(): String {
    return "StateRequestApplicationObject(displayName=$displayName, version=$version)"
  }
}
