/*
 * Collects device facts for the ads code: the advertising ID, usable window size, tablet class,
 * screen density and system language, plus setters for orientation. The advertising ID is fetched
 * inside a task handed to ProxyTasksManager.executeTask, stored in a shared volatile field, and
 * then passed to the caller's callback through postToMain. Because the field keeps its last value,
 * a user who limits tracking, or a fetch that changes nothing, still gets the previous ID or
 * "unknown". The other helpers run synchronously and read the Activity or Context they are given.
 */
package com.lanbezo.fadscontroler

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Resources
import android.os.Build
import android.provider.Settings
import android.util.DisplayMetrics
import android.view.WindowInsets
import app.ads2.ProxyTasksManager
import com.google.android.gms.ads.identifier.AdvertisingIdClient

class AdvertisingIdProvider {
    companion object DeviceUtils {
        /**
         * Shared across all calls and starts as "unknown". It is only overwritten when tracking is
         * not limited, so an opted-out user keeps whatever value was stored last.
         */
        @Volatile
        private var advertisingId: String = "unknown"

        private fun fetchAdvertisingId(activity: Activity, callback: (String) -> Unit) {
            // For this manufacturer, both the opt-out flag and the ID come from secure settings
            // instead of the Play services AdvertisingIdClient.
            if (Build.MANUFACTURER == "Amazon") {
                val contentResolver = activity.contentResolver
                val isLimitTracking = Settings.Secure.getInt(contentResolver, "limit_ad_tracking") == 1
                if (!isLimitTracking) {
                    advertisingId = Settings.Secure.getString(contentResolver, "advertising_id")
                }
            } else {
                // getAdvertisingIdInfo is a blocking call that the library rejects on the main
                // thread. Here it is only reached through the task given to executeTask.
                val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity)
                if (!adInfo.isLimitAdTrackingEnabled) {
                    advertisingId = adInfo.id ?: "unknown"
                }
            }
            // invokeCallback reads the field when the posted block runs, so the caller sees the
            // value just stored, or the earlier one if this fetch left it alone.
            ProxyTasksManager.getInstance(activity).run { postToMain { invokeCallback(callback = callback) }}
        }

        private fun invokeCallback(callback: (String) -> Unit) {
            callback(advertisingId)
        }

        /**
         * The ID is delivered only through the callback. It runs from the posted block, or
         * immediately on the calling thread with the stored value when scheduling the task throws.
         */
        fun getAdvertisingIdAsync(context: Activity, callback: (String) -> Unit) {
            try {
                ProxyTasksManager.getInstance(context).executeTask({
                    fetchAdvertisingId(activity = context, callback = callback)
                })
            } catch (e: Exception) {
                callback(advertisingId)
            } catch (e: NoClassDefFoundError) {
                callback(advertisingId)
            }
        }

        /**
         * Returns (width, height) in pixels; a null activity gives (0, 0).
         */
        fun getScreenSize(activity: Activity?): Pair<Int, Int> {
            activity ?: return Pair(0, 0)
            val metrics = DisplayMetrics()
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

                val wm = activity.windowManager
                val currentBounds = wm.currentWindowMetrics
                val windowInsets = currentBounds.windowInsets
                // subtract navigation bars and display cutout from the window bounds
                val insets = windowInsets.getInsetsIgnoringVisibility(
                    WindowInsets.Type.navigationBars() or WindowInsets.Type.displayCutout()
                )
                val width =
                    currentBounds.bounds.width() -
                            insets.right -
                            insets.left
                // Example: bounds of 1080x2400 with a 63-pixel top cutout and a 126-pixel bottom
                // navigation bar give 1080x2211.
                val height =
                    currentBounds.bounds.height() -
                            insets.top -
                            insets.bottom

                activity.display?.getRealMetrics(metrics)

                Pair(width, height)
            } else {
                // Below API 30, the size comes from the deprecated defaultDisplay.getMetrics
                // instead of window bounds and insets.
                activity.windowManager.defaultDisplay.getMetrics(metrics)
                Pair(metrics.widthPixels, metrics.heightPixels)
            }
        }

        @Suppress("DEPRECATION")
        fun lockPortraitOrientation(activity: Activity?) {
            try {
                activity?.apply {
                    if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    }
                }
            }catch (e: Throwable){
                FadsLogger.writeLog(text = "FAdsTCFCmpOneTrustSDK:  lockPortraitOrientation: %s", e.localizedMessage)
            }
        }
        @Suppress("DEPRECATION")
        fun setUpOrientation(activity: Activity?, orientation: Int?) {
            try {
                orientation?.let { it ->
                    activity?.apply {
                        requestedOrientation = it
                    }
                }
            }catch (e: Throwable){
                FadsLogger.writeLog(text = "FAdsTCFCmpOneTrustSDK:  setUpOrientation: %s", e.localizedMessage)
            }
        }

        /**
         * Uses the 600dp smallest-width threshold: a phone with a smallest width of 411dp is
         * false, and an 800dp tablet is true.
         */
        fun isTablet(context: Context): Boolean {
            val smallestScreenWidthDp = context.resources.configuration.smallestScreenWidthDp

            return smallestScreenWidthDp >= 600
        }

        /**
         * Returns densityDpi, a dots-per-inch value such as 420, not a dp size, and logs it.
         */
        fun getDisplayDensityDp(context: Context): Int {
            val metrics = context.resources.displayMetrics
            val result = metrics.densityDpi
            FadsLogger.writeLog(text = "getDisplayDensityDp: %s", result)
            return result
        }

        @Suppress("DEPRECATION")
        fun getLanguageCodeISOFormat(): String? = try {
            val currentSystemLocale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Resources.getSystem().configuration.locales[0]!!
            } else {
                Resources.getSystem().configuration.locale!!
            }
            currentSystemLocale.language.lowercase()
        }catch (e: Throwable){
            FadsLogger.writeLog(text = "FAdsTCFCmpOneTrustSDK:  getLanguageCodeISOFormat: %s", e.localizedMessage)
            null
        }
    }
}
