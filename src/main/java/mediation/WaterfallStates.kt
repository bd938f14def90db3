package mediation

import app.features.FeatureChecker
import app.nativead.mediation.MaxAdapter

/**
 * The "waterfallsStates" and revenue values that banner events carry: the state of every banner
 * task running beside the reporting banner (for example "CachedDisplayed"), in task order, after
 * the reporting banner's own key.
 */
class WaterfallStates {
    companion object {
        @JvmStatic
        @JvmOverloads
        fun getStates(
            config: FeatureChecker?,
            key: String?,
            tasks: List<MaxAdapter>,
            models: List<MaxAdapter>? = null,
            adUnitId: String? = null,
        ): String {
            // The cascade models (BannerModelStore) stand for the tasks while they are set.
            val adapters = if (models.isNullOrEmpty()) tasks else models
            return (listOf(key.orEmpty()) + adapters.map { it.getErrorMessage().orEmpty() })
                .filter { it.isNotEmpty() }
                .joinToString(",")
        }

        @JvmStatic
        fun getRevenues(config: FeatureChecker?, key: String?, revenue: String?, tasks: List<MaxAdapter>): String {
            return (listOf(key.orEmpty() + ":" + revenue.orEmpty()) + tasks.map { it.getRevenue().toString() })
                .joinToString(",")
        }
    }
}
