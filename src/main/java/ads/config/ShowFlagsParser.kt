/*
 * Reads integer flags from JSON into FAdsParams. With null json, each safe-call result is null,
 * which is not equal to 1, so every flag becomes false. With null adsParams the setters are
 * skipped. The two methods read overlapping keys but call different setters.
 */
package ads.config

import com.lanbezo.applovinmax.FAdsParams
import org.json.JSONObject

class ShowFlagsParser {
    companion object {
        /**
         * Parses the skip-direct-sold-revenue flag
         */
        fun parseRepeatOnFail(json: JSONObject?, adsParams: FAdsParams?) {
            // Despite the method name, this reads the skip-direct-sold-revenue key and sets only
            // setSkipDirectSoldRevenue.
            val shouldRepeat = json?.optInt(FailShowFlagKeys.skipDirectSoldRevenue, 0) == 1
            adsParams?.setSkipDirectSoldRevenue(shouldRepeat)
        }
        
        /**
         * Parses the skip-direct-sold-revenue and repeat-show-on-fail flags
         */
        fun parseFlags(json: JSONObject?, adsParams: FAdsParams?) {
            // Here the same skip-direct-sold-revenue key drives setRewardedNotifier instead.
            val shouldNotify = json?.optInt(FailShowFlagKeys.skipDirectSoldRevenue, 0) == 1
            val shouldRepeat = json?.optInt(FailShowFlagKeys.repeatShowOnFail, 0) == 1
            
            adsParams?.apply {
                setRewardedNotifier(shouldNotify)
                setRepeatShowOnFail(shouldRepeat)
            }
        }
    }
}
