/*
 * Forwards ad events to the listener at once and, when the feature flags allow, also on an Adjust
 * path keyed by per-event tokens. The two companion fields are process-wide state shared by every
 * caller: putAdjustToken and setInitialized must run before sendEventImmediatelyAdjust for Adjust
 * forwarding to happen. Until then, each call emits an "ad_assert" diagnostic of type adjust_token
 * or adjust_initialized instead. sendEventImmediately is a separate path that re-emits a copy of
 * the params under "ad_sdk_data" with a prefixed event name.
 */
package ads.reporting

import app.features.FeatureChecker
import app.features.FeatureFlag
import com.lanbezo.applovinmax.FAdsApplovinMaxListener
import com.lanbezo.applovinmax.FAdsEventLevel
import com.lanbezo.applovinmax.FAdsConfigUtils
import logging.AppLogger
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

class AdjustEventSender {

    companion object {

        /**
         * While false, sendEventImmediatelyAdjust sends an adjust_initialized diagnostic instead
         * of the Adjust event.
         */
        private val initialized = AtomicBoolean()

        /**
         * Keyed by the event name after any _v2 renaming, so tokens for the two impression events
         * must be stored under the _v2 names.
         */
        private val adjustTokens = ConcurrentHashMap<String, String>()

        private fun sendAdjustInitialized(listener: FAdsApplovinMaxListener?) {
            val params = HashMap<String, String>()
            params["type"] = "adjust_initialized"
            FAdsConfigUtils.putMediation(params)
            if (listener != null) {
                listener.FAdsEvent("ad_assert", params, FAdsEventLevel.DEFAULT.level)
            }
        }

        private fun sendAdjustToken(event: String, listener: FAdsApplovinMaxListener?) {
            val params = HashMap<String, String>()
            params["type"] = "adjust_token"
            params["event"] = event
            FAdsConfigUtils.putMediation(params)
            if (listener != null) {
                listener.FAdsEvent("ad_assert", params, FAdsEventLevel.DEFAULT.level)
            }
        }

        fun setInitialized(value: Boolean) {
            initialized.set(value)
        }

        /**
         * An unknown event is logged and gives an empty string rather than null.
         */
        fun getAdjustToken(event: String): String {

            return adjustTokens[event] ?: run {
                AppLogger.log("\n !!!!!_ATTENTION_!!!!! \n, getAdjustToken returned null: $event")
                ""
            }
        }

        /**
         * Does nothing when params is null. The plain immediate event is sent first, whatever the
         * flag says. The Adjust step runs only under IS_IMMEDIATELY_ADJUST_EVENTS, and it needs
         * both a token and the initialized flag.
         */
        fun sendEventImmediatelyAdjust(
            listener: FAdsApplovinMaxListener?,
            featureFlagProvider: FeatureChecker,
            event: String?,
            params: HashMap<String, String>?,
            level: Int,
        ) {
            if (params != null) {
                try {
                    var eventAdjust = event
                    // The listener gets this copy, not the caller's map.
                    val cp = HashMap<String, String>()

                    cp.putAll(params)

                    // For example, "ad_interstitial_impression" goes out, and is looked up, as
                    // "ad_interstitial_impression_v2". Any other name passes unchanged.
                    if (event == "ad_interstitial_impression") {
                        eventAdjust = "ad_interstitial_impression_v2"
                    } else if (event == "ad_rewarded_impression") {
                        eventAdjust = "ad_rewarded_impression_v2"
                    }

                    listener?.FAdsEventImmediately(eventAdjust, cp, level)

                    if (featureFlagProvider.isFeatureEnabled(FeatureFlag.IS_IMMEDIATELY_ADJUST_EVENTS)) {
                        val adjustToken = adjustTokens[eventAdjust]

                        // With no token stored for the name, only an adjust_token diagnostic
                        // carrying the name is sent.
                        if (adjustToken == null) {

                            sendAdjustToken(eventAdjust.toString(), listener)
                        } else {

                            if (initialized.get()) {
                                listener?.FAdsEventImmediatelyAdjust(
                                    adjustToken, cp, level
                                )

                            } else {
                                sendAdjustInitialized(listener)
                            }
                        }
                    }
                } catch (e: Exception) {
                    AppLogger.log("IMPORTANT ERROR, sendEventImmediatelyAdjust: " + e.localizedMessage)
                }
            }
        }

        /**
         * Synchronized on the companion, so concurrent callers emit one at a time. For example,
         * event "ad_click" with params event=x sends event=immediately_ad_click and
         * originalEvent=x. A null event gives "immediately_null".
         */
        @Synchronized
        fun sendEventImmediately(
            listener: FAdsApplovinMaxListener?,
            featureFlagProvider: FeatureChecker,
            event: String?,
            params: HashMap<String, String>?,
            level: Int,
        ) {

            if (featureFlagProvider.isFeatureEnabled(FeatureFlag.IS_IMMEDIATELY_EVENTS) && params != null) {
                val cp = HashMap<String, String>()
                cp.putAll(params)

                val old = cp["event"]

                if (old != null) {
                    cp["originalEvent"] = old
                }

                cp["event"] = "immediately_" + event

                listener?.FAdsEventImmediately("ad_sdk_data", cp, level)
            }
        }

        /**
         * Replaces any token already stored for the same name.
         */
        fun putAdjustToken(eventName: String, adjustToken: String) {
            adjustTokens.put(eventName, adjustToken)
        }
    }

}
