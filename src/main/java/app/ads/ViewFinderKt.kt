/*
 * Returns the view cast to the given class, or null if it is not an instance.
 */
package app.ads

import android.view.View

@Suppress("UNCHECKED_CAST")
fun <T : View> View?.findViewOfType(expectedViewClass: Class<T>): T? = when {
    expectedViewClass.isInstance(this) -> expectedViewClass.cast(this)
    else -> null
}
