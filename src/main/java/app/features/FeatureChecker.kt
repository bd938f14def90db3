package app.features

/**
 * Return current value of the feature flag.
 */
interface FeatureChecker {

    /**
     * @param feature feature code which need to return value.
     * @return the value of the flag if exists or return default value of the flag.
     */
    fun isFeatureEnabled(feature: Feature): Boolean
}
