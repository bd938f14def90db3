package com.almedex.fadskit.sdk.waterflows

/**
 * Where a waterfall stands.
 */
enum class WaterFlowState {
    NONE, PREPARING, STARTED, LOADED, ALL_NETWORKS_FAILED, ERROR
}
