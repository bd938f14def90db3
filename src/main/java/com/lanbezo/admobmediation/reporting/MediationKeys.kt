package com.lanbezo.admobmediation.reporting

/**
 * Keys and constants for AdMob mediation
 */
internal object MediationKeys {

    /** Placement key  */
    const val PLACEMENT_KEY = "placement"

    /** Ad unit key  */
    const val AD_UNIT_KEY = "adunit"

    private const val DEFAULT_TIMEOUT = 8L

    /** Network name  */
    const val NETWORK_NAME = "AdMob"

}
