/*
 * Turns interstitial timing settings from JSON into millisecond values. parseDelays collects
 * placement-to-placement delays from the "interstitialPlacementsDisplayDelays" array. parseDelay
 * returns one gap value, falling back to 1000 ms. The two methods read different keys and share no
 * state, so they can be called in either order.
 */
package ads.config

import com.lanbezo.applovinmax.TimeConversions
import com.lanbezo.applovinmax.trySafely
import placement.InterstitialDelay
import org.json.JSONObject

class InterstitialDelayParser {
    companion object {
        /**
         * Parses the "interstitialPlacementsDisplayDelays" section
         * and returns a list of InterstitialDelay entries
         */
        fun parseDelays(json: JSONObject?): List<InterstitialDelay> {
            // Collected outside trySafely so the method can still return whatever was added before
            // the block ends.
            val delays = mutableListOf<InterstitialDelay>()
            
            trySafely {
                if (json?.has("interstitialPlacementsDisplayDelays") == true) {
                    val array = json.getJSONArray("interstitialPlacementsDisplayDelays")
                    
                    for (i in 0 until array.length()) {
                        val item = array.getJSONObject(i)
                        // Missing "from" or "to" values become empty strings, and the entry is
                        // kept rather than dropped.
                        val from = item.optString("from", "")
                        val to = item.optString("to", "")
                        // Each "delay" is read in seconds, with 0.0 when absent, and converted to
                        // milliseconds.
                        val delayMs = TimeConversions.doubleSecondsToMillis(item.optDouble("delay", 0.0))
                        
                        delays.add(InterstitialDelay(from, to, delayMs))
                    }
                }
            }
            
            // With null json or no such key, an empty list is returned.
            return delays
        }

        /**
         * The least time between two interstitials, from "delayInterstitial" in seconds; 1000 ms
         * when it is absent.
         */
        fun parseDelay(json: JSONObject?): Long =
            if (json?.has("delayInterstitial") == true) TimeConversions.doubleSecondsToMillis(json.getDouble("delayInterstitial")) else 1000L
    }
}
