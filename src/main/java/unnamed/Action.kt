/*
 * Single-method functional interface, so a lambda can be called like a plain function.
 */
package unnamed

fun interface Action {
    operator fun invoke()
}
