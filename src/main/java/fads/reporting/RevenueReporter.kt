package fads.reporting

import java.util.HashMap

/**
 * Single entry point for impression revenue; ReporterGroup implements it over several threshold
 * reporters.
 */
interface RevenueReporter {

    /**
     * Processes ad revenue data and per-impression metadata.
     *
     * @param revenue The revenue of the impression as a decimal string, or `null`.
     * @param impressionData Key–value metadata attached to the impression. Implementations
     *   may write derived values into this map (e.g. `map["value"]`).
     */
    fun onRevenue(revenue: String?, impressionData: HashMap<String, String>)
}
