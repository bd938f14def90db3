/*
 * Domain form of the session state, with value equality over the status, the GDPR flag, the dialog
 * URI and the actions.
 */
package unnamed

class ConsentStateEntity(
    val status: String,
    val gdprApplies: Boolean,
    val dialogUri: String?,
    actions: HashMap<String, Any>?
) {
  /**
   * Keeps the caller's HashMap by reference behind a read-only type, so changes made through that
   * HashMap still show here and in equality.
   */
  val actions: Map<String, Any>? = actions

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is ConsentStateEntity) return false
    if (status != other.status) return false
    if (gdprApplies != other.gdprApplies) return false
    if (dialogUri != other.dialogUri) return false
    return actions == other.actions
  }

  override fun hashCode(): Int {
    var result = status.hashCode()
    result = 31 * result + gdprApplies.hashCode()
    result = 31 * result + (dialogUri?.hashCode() ?: 0)
    result = 31 * result + (actions?.hashCode() ?: 0)
    return result
  }

  override fun toString(): String {
    return "StateEntity(status=$status, gdprApplies=$gdprApplies, dialogUri=$dialogUri, actionWrite=$actions)"
  }
}
