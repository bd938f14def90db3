/*
 * Holds an A/B test's name and the group assigned within it.
 */
package unnamed

data class AbTestInfo(
    val name: String,
    val group: String
)
