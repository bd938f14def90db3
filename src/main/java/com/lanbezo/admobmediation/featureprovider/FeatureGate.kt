/*
 * Read-only query contract for whether a Feature is enabled or forced.
 */
package com.lanbezo.admobmediation.featureprovider

interface FeatureGate {
    fun isFeatureEnabled(feature: Feature): Boolean

    fun isFeatureForced(feature: Feature): Boolean
}
