/*
 * Extends g with two generic calls that return a T from a config and name, and a String from a
 * resolver and instance.
 */
package b9

interface n_2 : g {
    fun <T> if__2(config: b_2<out T>, name: String): T
    fun <T> for_(resolver: j_2<in T>, instance: T): String
}
