package com.lanbezo.admobmediation.reporting

/**
 * Constants for threshold and step values
 */
internal object ThresholdConstants {

    /**
     * Same JSON key as ReportingParams.THRESHOLD_KEY; both must change together.
     */
    private const val THRESHOLD_KEY = "threshold"

    private const val STEP_KEY = "step"

    const val UNSET_VALUE = -1.0

    const val ZERO_VALUE = 0.0

}
