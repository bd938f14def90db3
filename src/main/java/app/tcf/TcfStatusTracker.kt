package app.tcf

import android.app.Activity
import androidx.preference.PreferenceManager
import app.ads2.ParamType
import app.ads2.ProxyTasksManager
import app.ads2.TypedParams
import analytics.AnalyticsReporter
import storage.ConfigStore
import com.lanbezo.fadscontroler.FadsLogger
import com.lanbezo.fadscontroler.isNotBlank
import org.json.JSONObject
import java.lang.ref.WeakReference

/**
 * Public façade for tracking changes to the TCF consent string.
 *
 * Usage:
 *   TcfStatusTracker.onTcfConsentCollected(activity, configStore, adsConfig, valuesUpdated)
 */
class TcfStatusTracker {

    companion object {

        /**
         * Obtains the necessary information from the given arguments and reports it.
         */
        fun onTcfConsentCollected(activity: Activity?, sharedPreferences: ConfigStore, adsConfig: String?, valuesUpdated: String?) {
            // Without an activity nothing is read, stored or reported.
            if (activity == null) return
            val executor = ProxyTasksManager.getInstance(activity)
            executor.executeTask {
                checkAndTrack(valuesUpdated, adsConfig, activity, sharedPreferences)
            }
        }

        /**
         * Checks whether the feature is enabled and, if so, reports a changed TCF string.
         */
        private fun checkAndTrack(
            valuesUpdated: String?,
            adsConfig: String?,
            activity: Activity,
            sharedPreferences: ConfigStore
        ) {
            // Any failure, including a JSONException from a malformed adsConfig, is logged and
            // swallowed here.
            try {
                // Check if the feature is enabled.
                if (!isTcfEventEnabled(valuesUpdated, adsConfig)) {
                    FadsLogger.writeLog("FAdsTCFEventsStatusTracker:  %s", "checkIsFeatureIsEventTcfStringEnabledInConfig: false")
                    return
                }

                // Start tracking the consent change.
                trackConsentChange(activity, sharedPreferences)

            } catch (exception: Throwable) {
                FadsLogger.writeLog("FAdsTCFEventsStatusTracker:  trackTCFConsentStatusObtained error: %s", exception.localizedMessage)
            }
        }

        /**
         * Reads the "settings" object of the given config section (or "ads" when the section is
         * missing) and checks its "isEventTcfStringEnabled" flag.
         */
        private fun isTcfEventEnabled(configKey: String?, adsConfig: String?): Boolean {
            if (adsConfig == null || adsConfig.isBlank()) return false
            val configJson = JSONObject(adsConfig)
            // A null valuesUpdated, or one that is not a key in the config, falls back to the
            // "ads" section.
            val sectionKey = if (configKey != null && configJson.has(configKey)) configKey else "ads"
            val settings = configJson.optJSONObject(sectionKey)?.optJSONObject("settings")
            // Only a value of 1 enables reporting. A missing section, settings object or flag
            // counts as disabled.
            return settings != null && settings.optInt("isEventTcfStringEnabled", 0) == 1
        }

        /**
         * Check if the TCF string has been changed and report it if it has been changed.
         */
        private fun trackConsentChange(activity: Activity, sharedPreferences: ConfigStore) {

            // Read the TCF string if it changed since the last check.
            val currentTcfString = readStoredTcfString(activity, sharedPreferences)

            // Validate the current TCF string.
            if (currentTcfString === null || !currentTcfString.isNotBlank()) {
                // Reached both when the string is unchanged (null) and when it changed to a blank
                // value.
                FadsLogger.writeLog("FAdsTCFEventsStatusTracker:  %s", "isIABTCFTCStringChanged false")
                return
            }

            FadsLogger.writeLog("FAdsTCFEventsStatusTracker:  %s", "isIABTCFTCStringChanged true")

            // Pass the current activity to the analytics reporter.
            AnalyticsReporter.setActivity(WeakReference(activity))

            // Report the new TCF string.
            trackTcfString(currentTcfString)
        }

        /**
         * Returns the current TCF string and stores it when it differs from the stored copy,
         * otherwise returns null.
         */
        private fun readStoredTcfString(activity: Activity, sharedPreferences: ConfigStore): String? {
            // Holds the last string seen. Each call compares against it and overwrites it when the
            // string changed.
            val key = "fads_duplicate_iabtcf_string"

            val storedTcfString = sharedPreferences.getString(key)

            val preferences = PreferenceManager.getDefaultSharedPreferences(activity)
            val defaultTcfString = preferences.getString("IABTCF_TCString", "")

            // The new value is stored before it is reported, so a change is reported at most once,
            // even if logging it later throws.
            return if (storedTcfString != defaultTcfString) {
                // A null string is stored as empty.
                sharedPreferences.putString(key, defaultTcfString ?: "")
                defaultTcfString
            } else {
                null
            }
        }

        private fun trackTcfString(tcfString: String) {
            val params = buildTcfStringParams(tcfString)
            FadsLogger.writeLog("FAdsTCFEventsStatusTracker:  %s", "firebaseLogEvent true")
            AnalyticsReporter.trackEvent("ad_sdk_data", params)
        }

        private fun buildTcfStringParams(tcfString: String): LinkedHashMap<String, TypedParams> {
            val params = LinkedHashMap<String, TypedParams>()
            // A blank string yields an empty map with no event key.
            if (isValidTcfString(tcfString)) {
                params["event"] = TypedParams("tcf_string_changed", ParamType.STRING)
                // Split the string into chunks of at most 100 characters: tcf_string1, tcf_string2, ...
                val chunkCount = (tcfString.length + 100 - 1) / 100
                var index = 0
                while (index < chunkCount) {
                    val start = index * 100
                    val chunk = tcfString.substring(start, (start + 100).coerceAtMost(tcfString.length))
                    // Incremented before use, so keys are numbered from tcf_string1.
                    index++
                    params["tcf_string$index"] = TypedParams(chunk, ParamType.STRING)
                }
            }
            return params
        }

        private fun isValidTcfString(tcfString: String?): Boolean = tcfString != null && tcfString.isNotBlank()
    }
}
