/*
 * Process-wide logger with the tag xCMP that stays silent until enabled is set to true; error
 * messages go to Log.e.
 */
package unnamed

import android.util.Log
import java.util.concurrent.atomic.AtomicBoolean

object Logger2 {
    val enabled = AtomicBoolean(false)
    fun log(msg: String, error: Boolean? = null) {
        if (enabled.get()) {
            if (error == true) Log.e("xCMP", msg) else Log.d("xCMP", msg)
        }
    }
}
