package fads.reporting

import com.lanbezo.applovinmax.FAdsApplovinMaxListener
import java.util.HashMap

/**
 * Composite implementation of [RevenueReporter] that fans out each revenue event to
 * multiple underlying [AbstractThresholdReporter] instances. Allows composing independent
 * reporters while exposing a single [RevenueReporter] API.
 */
class ReporterGroup(private vararg val fadsUserReporting: AbstractThresholdReporter) : RevenueReporter {

    private var listener: FAdsApplovinMaxListener? = null

    override fun onRevenue(revenue: String?, impressionData: HashMap<String, String>) {
        // The listener gets this event's raw revenue, not a total. Null or non-numeric input
        // becomes 0.0, and negative values are passed on unchanged.
        listener?.FAdsOnUpdateLTVRevenue(revenue?.toDoubleOrNull() ?: 0.0)
        // Every reporter receives the same map instance, and each writes its own "value" into it.
        fadsUserReporting.forEach {
            it.onEventRevenue(revenue, impressionData)
        }
    }

    /**
     * Injects or updates the listener that receives LTV revenue updates.
     * Returns `this`.
     */
    @Synchronized
    fun setListener(listener: FAdsApplovinMaxListener?): RevenueReporter {
        this.listener = listener
        // Returning this allows the group to be set up and used in one expression.
        return this
    }
}
