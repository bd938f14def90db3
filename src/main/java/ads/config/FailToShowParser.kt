/*
 * Parses the "failToShow" JSON array exactly as FailToShowConfigParser does, but passes the result
 * to FAdsParams.setFailToShowPlacements instead of setFailToShowList. Each element becomes a
 * FailToShowPlacement holding a placement name and a delay converted from seconds to milliseconds.
 */
package ads.config

import com.lanbezo.applovinmax.FAdsParams
import com.lanbezo.applovinmax.TimeConversions
import com.lanbezo.applovinmax.trySafely
import placement.FailToShowPlacement
import org.json.JSONObject

class FailToShowParser {
    companion object {
        /**
         * Parses the "failToShow" section
         * and passes the FailToShowPlacement entries to adsParams
         */
        fun parse(json: JSONObject?, adsParams: FAdsParams) {
            val failToShowList = arrayListOf<FailToShowPlacement>()
            
            trySafely {
                if (json?.has("failToShow") == true) {
                    val array = json.getJSONArray("failToShow")
                    
                    for (i in 0 until array.length()) {
                        val item = array.getJSONObject(i)
                        // An element without "placement" still produces an entry, with an empty
                        // name.
                        val placement = item.optString("placement", "")
                        // An absent "delay" counts as 0.0 seconds.
                        val delayMs = TimeConversions.doubleSecondsToMillis(item.optDouble("delay", 0.0))
                        
                        failToShowList.add(FailToShowPlacement(placement, delayMs))
                    }
                }
                
                // This is reached even when the key is absent, so the setter then receives an
                // empty list.
                adsParams.setFailToShowPlacements(failToShowList)
            }
        }
    }
}
