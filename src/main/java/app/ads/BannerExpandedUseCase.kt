package app.ads

import app.features.FeatureChecker
import app.features.FeatureFlag
import com.lanbezo.applovinmax.FAdsApplovinMaxListener
import com.lanbezo.applovinmax.FAdsEventLevel

/**
 * Reports a banner's expand and collapse as events, while IS_EVENT_BANNER_EXPANDED is on. The
 * banner container hands in each touch, so the events carry where the banner was last touched.
 */
class BannerExpandedUseCase(private val featureFlags: FeatureChecker) {
    private var lastTouch: String? = null

    fun onTouch(x: Float, y: Float) {
        lastTouch = "$x,$y"
    }

    fun onExpanded(listener: FAdsApplovinMaxListener?, params: HashMap<String, String>) =
        send("ad_banner_expanded", listener, params)

    fun onCollapsed(listener: FAdsApplovinMaxListener?, params: HashMap<String, String>) =
        send("ad_banner_collapsed", listener, params)

    private fun send(event: String, listener: FAdsApplovinMaxListener?, params: HashMap<String, String>) {
        if (listener == null || !featureFlags.isFeatureEnabled(FeatureFlag.IS_EVENT_BANNER_EXPANDED)) return
        val data = HashMap(params)
        lastTouch?.let { data["touch"] = it }
        listener.FAdsEvent(event, data, FAdsEventLevel.DEFAULT.level)
    }
}
