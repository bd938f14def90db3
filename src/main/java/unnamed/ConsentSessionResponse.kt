/*
 * Gson-filled session reply with a status, a GDPR flag, a dialog URI and a list of actions.
 * Private setters keep it read-only to callers, and equality and hashing cover all four fields.
 */
package unnamed

import com.google.gson.annotations.SerializedName

class ConsentSessionResponse {

  /**
   * It is lateinit and has no constructor value, so if the JSON lacks status, reading it here or
   * in equals, hashCode or toString throws UninitializedPropertyAccessException.
   */
  @SerializedName("status")
  lateinit var status: String
    private set

  @SerializedName("gdprApplies")
  var gdprApplies: Boolean = false
    private set

  @SerializedName("dialogUri")
  var dialogUri: String? = null
    private set

  @SerializedName("actions")
  var actions: List<StateResponseAction>? = null
    private set

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is ConsentSessionResponse) return false
    if (status != other.status) return false
    if (gdprApplies != other.gdprApplies) return false
    if (dialogUri != other.dialogUri) return false
    return actions == other.actions
  }

  /**
   * Standard fold with a multiplier of 31, where a null dialogUri or actions contributes 0.
   */
  override fun hashCode(): Int {
    var result = status.hashCode()
    result = 31 * result + gdprApplies.hashCode()
    result = 31 * result + (dialogUri?.hashCode() ?: 0)
    result = 31 * result + (actions?.hashCode() ?: 0)
    return result
  }

  override fun toString(): String {
    return "StateResponse(status=$status, gdprApplies=$gdprApplies, dialogUri=$dialogUri, actions=$actions)"
  }
}
