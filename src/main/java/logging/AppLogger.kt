package logging

import android.util.Log
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The ad modules' logger. The code reaches it under several names and members (logging.Logger2,
 * logging.Logger, AppLogger.logger, .sink, .instance, ...): they all end here. Messages are
 * format strings with %s arguments; they are written only while verbose logging is on.
 */
object AppLogger {
    private const val TAG = "FAds"
    private val verbose = AtomicBoolean(false)

    @JvmField val logger = this
    @JvmField val instance = this
    @JvmField val sink = this
    @JvmField val logSink = this
    @JvmField val gameRef = this
    @JvmField val adLogger = this
    @JvmField val AdLogger = this
    @JvmField val Companion = this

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

    @JvmStatic
    fun d(message: String?, vararg args: Any?) = log(message, *args)

    @JvmStatic
    fun debug(message: String?, vararg args: Any?) = log(message, *args)

    @JvmStatic
    fun Logger(message: String?, vararg args: Any?) = log(message, *args)

    private fun format(message: String?, args: Array<out Any?>): String = try {
        if (message == null || args.isEmpty()) message ?: "" else String.format(message, *args)
    } catch (e: Exception) {
        message ?: ""
    }
}
