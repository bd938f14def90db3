/*
 * Single-method callback receiving a nullable result, usable as a lambda.
 */
package app.banner2

fun interface ResultCallback<T> {
    fun onResult(result: T?)
}
