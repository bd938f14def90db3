/*
 * Converts a delay given in seconds in a JSON config to whole milliseconds, e.g. 1.5 gives 1500
 * and 0.0004 gives 0 because toLong truncates.
 */
package pelnozo

import android.annotation.SuppressLint
import logging.AppLogger
import org.json.JSONObject

/**
 * Reads the start delay after initialization (ms) from a JSON config.
 */
class StartDelayParser {
    companion object {
        @SuppressLint("VisibleForTests")
        fun parse(jsonObject: JSONObject): Long = try {
            // A missing key gives 0, and so do a non-numeric value and any caught exception or
            // error, which are logged first.
            if (jsonObject.has("delayStartAfterInitialization")) {
                (jsonObject.getDouble("delayStartAfterInitialization") * 1000.0).toLong()
            } else {
                0L
            }
        } catch (ex: Exception) {
            AppLogger.log("trySafetyOrReturnNull error: %s ", ex.localizedMessage)
            0L
        } catch (ex: NoSuchMethodError) {
            AppLogger.log("trySafetyOrReturnNull error: %s ", ex.localizedMessage)
            0L
        } catch (ex: NoSuchFieldError) {
            AppLogger.log("trySafetyOrReturnNull error: %s ", ex.localizedMessage)
            0L
        } catch (ex: NoClassDefFoundError) {
            AppLogger.log("trySafetyOrReturnNull error: %s ", ex.localizedMessage)
            0L
        } catch (ex: AssertionError) {
            AppLogger.log("trySafetyOrReturnNull error: %s", ex.localizedMessage)
            0L
        }
    }
}
