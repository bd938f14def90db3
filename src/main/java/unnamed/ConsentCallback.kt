/*
 * Single-method callback that receives a nullable date string.
 */
package unnamed

internal interface ConsentCallback {
    fun accept(date: String?)
}
