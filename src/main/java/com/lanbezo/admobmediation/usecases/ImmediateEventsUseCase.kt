/*
 * Forwards ad analytics events to a listener right away and can also mirror them as Adjust events,
 * using event-name-to-token mappings and an initialized flag kept in shared companion state.
 * Callers register tokens with putAdjustToken and the flag with setAdjustInitialized.
 * sendEventImmediatelyAdjust reads both, so until a token is registered and the flag is set to
 * true it sends "ad_assert" diagnostics instead of the Adjust event. sendEventImmediately forwards
 * only when its feature flag is on.
 */
package com.lanbezo.admobmediation.usecases

import com.lanbezo.admobmediation.FAdsAdmobMediationListener
import com.lanbezo.admobmediation.FAdsUtils
import com.lanbezo.admobmediation.FAdsPriority
import com.lanbezo.admobmediation.featureprovider.FeatureFlag
import com.lanbezo.admobmediation.featureprovider.FeatureGate
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

class ImmediateEventsUseCase private constructor() {

    companion object {
        /**
         * Locks on the companion object. The caller's map is changed in place, so its "event"
         * entry is overwritten for the caller too.
         */
        @Synchronized
        fun sendEventImmediately(
            eventInterface: FAdsAdmobMediationListener?,
            featureFlagProvider: FeatureGate,
            singleEvent: String?,
            singleKeyValue: java.util.HashMap<String, String>?,
            eventPriority: Int
        ) {
            if (featureFlagProvider.isFeatureEnabled(FeatureFlag.IS_IMMEDIATELY_EVENTS) && singleKeyValue != null) {
                // The event name is prefixed here, for example "open" becomes "immediately_open".
                // A null singleEvent becomes "immediately_null".
                singleKeyValue["event"] = "immediately_$singleEvent"
                eventInterface?.FAdsEventImmediately("ad_sdk_data", singleKeyValue, eventPriority)
            }
        }

        /**
         * The regular event is always forwarded. The Adjust copy depends on the flag, a registered
         * token and the initialized state, and any exception is logged rather than rethrown.
         */
        fun sendEventImmediatelyAdjust(
            eventInterface: FAdsAdmobMediationListener?,
            featureFlagProvider: FeatureGate,
            singleEvent: String?,
            singleKeyValue: java.util.HashMap<String, String>?,
            eventPriority: Int
        ) {
            if (singleKeyValue == null) return
            try {
                // Works on a copy so the caller's map is not changed, and the same copy goes to
                // both listener calls.
                val keyValue = java.util.HashMap<String, String>().apply { putAll(singleKeyValue) }
                // Two impression names are renamed to their "_v2" form, and the token lookup below
                // uses the renamed value.
                val eventFinal = when (singleEvent) {
                    "ad_interstitial_impression" -> "ad_interstitial_impression_v2"
                    "ad_rewarded_impression" -> "ad_rewarded_impression_v2"
                    else -> singleEvent
                }
                eventInterface?.FAdsEventImmediately(eventFinal, keyValue, eventPriority)
                if (featureFlagProvider.isFeatureEnabled(FeatureFlag.IS_IMMEDIATELY_ADJUST_EVENTS)) {
                    val token = adjustTokens[eventFinal]
                    if (token != null) {
                        if (adjustInitialized.get()) {
                            eventInterface?.FAdsEventImmediatelyAdjust(token, keyValue, eventPriority)
                        } else {
                            // When Adjust is not yet initialized the Adjust event is dropped and
                            // only an "adjust_initialized" assert is sent.
                            sendAdjustInitialized(eventInterface)
                        }
                    } else {
                        // No token is registered for this name. A null eventFinal is reported as
                        // "null".
                        sendAdjustToken(eventFinal.toString(), eventInterface)
                    }
                }
            } catch (e: Exception) {
                FAdsUtils.log("IMPORTANT ERROR, sendEventImmediatelyAdjust: ${e.localizedMessage}")
            }
        }

        private fun sendAdjustToken(singleEvent: String, eventInterface: FAdsAdmobMediationListener?) {
            java.util.HashMap<String, String>().apply {
                put("type", "adjust_token")
                put("event", singleEvent)
                FAdsUtils.addCommonParams(this)
                eventInterface?.FAdsEvent("ad_assert", this, FAdsPriority.DEFAULT.priority)
            }
        }

        private fun sendAdjustInitialized(eventInterface: FAdsAdmobMediationListener?) {
            java.util.HashMap<String, String>().apply {
                put("type", "adjust_initialized")
                FAdsUtils.addCommonParams(this)
                eventInterface?.FAdsEvent("ad_assert", this, FAdsPriority.DEFAULT.priority)
            }
        }

        /**
         * Registering the same event name again replaces the earlier token.
         */
        fun putAdjustToken(eventName: String, adjustToken: String) {
            adjustTokens[eventName] = adjustToken
        }

        fun setAdjustInitialized(isInitialized: Boolean) {
            adjustInitialized.set(isInitialized)
        }

        /**
         * Returns an empty string, after logging, when no token is registered for the event.
         */
        fun getAdjustToken(event: String): String {
            return adjustTokens[event] ?: run {
                FAdsUtils.log("\n !!!!!_ATTENTION_!!!!! \n, getAdjustToken returned null: $event")
                ""
            }
        }

        // Adjust tokens keyed by event name
        private val adjustTokens = ConcurrentHashMap<String, String>()

        /**
         * Starts false, so every Adjust attempt reports "adjust_initialized" until
         * setAdjustInitialized(true) is called.
         */
        private val adjustInitialized = AtomicBoolean()
    }
}
