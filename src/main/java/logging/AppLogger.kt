package logging

import android.util.Log
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The ad modules' logger. Messages are format strings with %s arguments; they are written only
 * while verbose logging is on.
 */
object AppLogger {
    private const val TAG = "FAds"
    private val verbose = AtomicBoolean(false)

    @JvmStatic
    fun setVerbose(enabled: Boolean) = verbose.set(enabled)

    @JvmStatic
    fun isVerbose(): Boolean = verbose.get()

    @JvmStatic
    fun log(s: String?, vararg args: Any?) {
        if (verbose.get()) Log.d(TAG, format(s, args))
    }

    @JvmStatic
    fun error(message: String?, vararg args: Any?) {
        if (verbose.get()) Log.e(TAG, format(message, args))
    }

    private fun format(message: String?, args: Array<out Any?>): String = try {
        if (message == null || args.isEmpty()) message ?: "" else String.format(message, *args)
    } catch (e: Exception) {
        message ?: ""
    }
}
