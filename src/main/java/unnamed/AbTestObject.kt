/*
 * Gson-serialized A/B test name and group; toString reports it under the label
 * StateRequestAbTestObject.
 */
package unnamed

import com.google.gson.annotations.SerializedName

data class AbTestObject(
    @SerializedName("name")
    private val name: String,

    @SerializedName("group")
    private val group: String
) {
  override fun toString(): String {
    return "StateRequestAbTestObject(name=$name, group=$group)"
  }
}
