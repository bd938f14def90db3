package com.almedex.fadskit.sdk.models

/**
 * Where a banner's load stands.
 */
enum class LoadingState {
    NONE, BIDDING, LOADED, FAILED, TIMER_FAILED, IPRESSION, CLICKED, EXPANDED
}
