/*
 * Gson-mapped type/value pair; both fields are nullable and default to null.
 */
package unnamed

import com.google.gson.annotations.SerializedName

data class StateResponseAction(
    @SerializedName("type") val type: String? = null,
    @SerializedName("value") val value: String? = null,
) {
    /**
     * The reported name is StateResponseActionsObject, not the class name.
     */
    override fun toString(): String {
        return "StateResponseActionsObject(type=$type, value=$value)"
    }
}
