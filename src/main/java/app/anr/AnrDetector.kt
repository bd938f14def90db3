package app.anr

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.Application
import android.app.ApplicationExitInfo
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import com.lanbezo.applovinmax.FAdsApplovinMaxListener
import com.lanbezo.applovinmax.FAdsEventLevel
import com.lanbezo.applovinmax.FAdsConfigUtils
import com.lanbezo.applovinmax.TimeConversions.isPositive
import com.lanbezo.applovinmax.trySafely
import app.features.FeatureChecker
import app.features.FeatureFlag
import app.anr2.AnrWatchDog
import logging.AppLogger
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.util.HashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The AnrDetector class is responsible for detecting and managing ANR events.
 *
 * @property mediationListener The listener that receives the ANR detector event.
 */
internal class AnrDetector(
    private val mediationListener: FAdsApplovinMaxListener?,
    private val featureFlagProvider: FeatureChecker,
) {

  /**
   * Flag to indicate if the detector has been started.
   */
  private val started = AtomicBoolean()

  /**
   * Lazily created provider of the SharedPreferences instance.
   */
  private val prefsLazy: (Context) -> SharedPreferences by lazy {
    { context: Context -> context.getSharedPreferences("fads_storage", Context.MODE_PRIVATE) }
  }

  /**
   * Deletes the ANR timestamp file to clear the recorded ANR event.
   *
   * @receiver The application context.
   */
  private fun Context.deleteAnrTimestampFile() {
    CoroutineScope(Dispatchers.IO).launch {
      try {
        val file = File(filesDir, "fads_anr.bin")
        if (file.exists() && !file.delete()) {
          AppLogger.log("[AnrDetector] File delete error")
        }
      } catch (e: Exception) {
        AppLogger.log("[AnrDetector] Failed to delete ANR timestamp: ${e.localizedMessage}")
      }
    }
  }

  /**
   * Queries the historical process exit reasons for the app using the ActivityManager API.
   *
   * This function checks if any of the exit statuses correspond to an ANR event `(ApplicationExitInfo.REASON_ANR)`
   * and whether the event matches the current app's process name.
   *
   * @receiver The application context.
   * @return `true` if an ANR event from the current process is found, else `false`; `null` below API 30.
   */
  private fun Context.hasHistoricalAnr(): Boolean? {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      try {
        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // A null package, pid 0 and max 0 ask for all recorded exits of this app's own package.
        // The process-name filter below narrows them to this process.
        val anrExitInfoList = activityManager.getHistoricalProcessExitReasons(null, 0, 0)
        val currentProcessName = Application.getProcessName()
        anrExitInfoList.any {
          if (it.reason == ApplicationExitInfo.REASON_ANR) {
            if (it.processName == currentProcessName) {
              // On the first launch the stored session timestamp is Long.MIN_VALUE, so every ANR
              // record counts. After that, only ANRs at or after the last completed check are
              // reported.
              if (it.timestamp < getLastSessionTs()) {
                AppLogger.log("[AnrDetector] Skip old ANR. AnrTs: ${it.timestamp}, SessionTs: ${getLastSessionTs()}")
                return@any false
              } else {
                return@any true
              }
            } else {
              AppLogger.log("[AnrDetector] Skip ANR from other process: their ${it.processName} vs my $currentProcessName")
            }
          }
          return@any false
        }
      } catch (e: Exception) {
        AppLogger.log("[AnrDetector] Exception: $e")
        // A failed query yields false, not null, so it is reported as "0" rather than
        // "unsupported".
        false // ignore all exceptions
      }
    } else {
      // Below API 30 the exit-reason API is absent, and null makes the event report "unsupported".
      return null
    }
  }

  private fun isWatcherEnabled(): Boolean {
    return !featureFlagProvider.isFeatureEnabled(FeatureFlag.IS_ANR_DETECTOR_WATCHER_DISABLE)
  }

  /**
   * Retrieves the timestamp of the last session from SharedPreferences.
   *
   * @receiver The application context.
   * @return The timestamp of the last session, or Long.MIN_VALUE if not set.
   */
  private fun Context.getLastSessionTs(): Long {
    return prefsLazy(this).getLong("last_anr_check_session_ts", Long.MIN_VALUE)
  }

  /**
   * Checks if an ANR event has occurred in the last session.
   *
   * @param context The application context.
   */
  private fun checkLastSessionAnr(context: Context) {
    val historicalHasAnr = context.hasHistoricalAnr()
    var detectOldApi = "0"
    var detectNewApi = "0"

    // The callback runs on the main thread after the file read, so the values reported and the
    // session-timestamp update all happen there.
    readAnrTimestampFromFile(context) { watcherTimestamp ->
      if ((watcherTimestamp != null && isPositive(watcherTimestamp)) || historicalHasAnr == true) {
        if (watcherTimestamp != null && isPositive(watcherTimestamp)) {
          AppLogger.log("[AnrDetector] ANR detected in last session [WATCHER]")
          // Deleting the file stops the same watcher record from being reported again on the next
          // launch.
          context.deleteAnrTimestampFile()
          detectOldApi = "1"
        } else if (watcherTimestamp == null) {
          // null comes only from a disabled watcher, so its field reads "unsupported", while a
          // missing file leaves it at "0".
          detectOldApi = "unsupported"
        }
        if (historicalHasAnr == true) {
          AppLogger.log("[AnrDetector] ANR detected in last session [API]")
          detectNewApi = "1"
        } else if (historicalHasAnr == null) {
          detectNewApi = "unsupported"
        }
        HashMap<String, String>().apply {
          put("event", "anr_detector")
          FAdsConfigUtils.putMediation(this)
          this["detect_old_api"] = detectOldApi
          this["detect_new_api"] = detectNewApi
          mediationListener?.FAdsEvent("ad_sdk_data", this, FAdsEventLevel.DEFAULT.level)
        }
      } else {
        AppLogger.log("[AnrDetector] No ANR detected in last session")
      }
      // Runs whether or not an ANR was found. The new timestamp makes the next launch skip exit
      // records that were already seen.
      context.updateSessionTimestamp()
    }
  }

  /**
   * Reads the watcher's ANR timestamp on a background thread and hands it to [callback] on the main thread:
   * `null` when the watcher is disabled, Long.MIN_VALUE when there is no file or reading fails.
   */
  private fun readAnrTimestampFromFile(context: Context, callback: (Long?) -> Unit) {
    CoroutineScope(Dispatchers.IO).launch {
      if (!isWatcherEnabled()) {
        withContext(Dispatchers.Main) { callback(null) }
        return@launch
      }
      try {
        val file = File(context.filesDir, "fads_anr.bin")
        val ts = if (!file.exists()) {
          Long.MIN_VALUE
        } else {
          FileInputStream(file).use { fis ->
            val channel = fis.channel
            val buffer = ByteBuffer.allocate(8)
            // The watcher file holds exactly 8 bytes. If fewer are read, buffer.long throws
            // BufferUnderflowException and the caller receives Long.MIN_VALUE.
            channel.read(buffer)
            buffer.flip()
            buffer.long
          }
        }
        withContext(Dispatchers.Main) { callback(ts) }
      } catch (e: Exception) {
        AppLogger.log("[AnrDetector] Failed to read ANR timestamp: ${e.localizedMessage}")
        withContext(Dispatchers.Main) { callback(Long.MIN_VALUE) }
      }
    }
  }

  /**
   * Saves the current timestamp to a file to indicate an ANR event has occurred.
   *
   * @param context The application context.
   */
  @SuppressLint("SystemCurrentTimeMillis")
  private fun saveAnrTimestamp(context: Context) {
    CoroutineScope(Dispatchers.IO).launch {
      try {
        val file = File(context.filesDir, "fads_anr.bin")
        // FileOutputStream truncates the file, so it always holds only the most recent ANR
        // timestamp.
        FileOutputStream(file).use { fos ->
          val channel = fos.channel
          val buffer = ByteBuffer.allocate(8)
          buffer.putLong(System.currentTimeMillis())
          buffer.flip()
          channel.write(buffer)
          // The process may be killed right after an ANR, so the bytes are forced to disk before
          // the stream closes.
          fos.fd.sync() // force sync
        }
      } catch (e: Exception) {
        AppLogger.log("[AnrDetector] Failed to save ANR timestamp")
      }
    }
  }

  /**
   * Updates the timestamp of the last session in SharedPreferences.
   *
   * @receiver The application context.
   */
  @SuppressLint("SystemCurrentTimeMillis")
  private fun Context.updateSessionTimestamp() {
    prefsLazy(this).edit().putLong("last_anr_check_session_ts", System.currentTimeMillis()).apply()
  }

  private fun isAnrDetectorEnabled(): Boolean {
    return featureFlagProvider.isFeatureEnabled(FeatureFlag.IS_ANR_DETECTOR)
  }

  /**
   * Starts monitoring for ANR(Application Not Responding) events.
   *
   * @param context The application context.
   */
  fun startMonitoring(context: Context) {
    if (isAnrDetectorEnabled() && !started.get()) {
      trySafely {
        if (isWatcherEnabled()) {
          AnrWatchDog(5000).setListener {
            saveAnrTimestamp(context)
          }.start()
        } else {
          AppLogger.log("[AnrDetector] Anr watcher disabled (based on config)")
        }
        checkLastSessionAnr(context)

        // Set only after monitoring has been set up, so an exception before this point leaves a
        // later call free to try again.
        started.set(true)
      }
    }
  }

}
