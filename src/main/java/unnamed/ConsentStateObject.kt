/*
 * Optional consent identifiers sent to the service as id, tcString and additionalConsent.
 */
package unnamed

import com.google.gson.annotations.SerializedName

data class ConsentStateObject(
    @SerializedName("id")
    private val id: String? = null,

    @SerializedName("tcString")
    private val tcString: String? = null,

    @SerializedName("additionalConsent")
    private val acString: String? = null
) {

  // Returns null when every field is null or empty, otherwise a copy.
  fun normalizeOrNull(): ConsentStateObject? {
    // Null and empty count alike. For example, with id empty, tcString null and acString "x", this
    // check fails and a copy is returned.
    if (id.isNullOrEmpty() && tcString.isNullOrEmpty() && acString.isNullOrEmpty()) {
      return null
    }
    return ConsentStateObject(id, tcString, acString)
  }

  override fun toString(): String {
    return "StateRequestConsentObject(id=$id, tcString=$tcString, acString=$acString)"
  }
}
