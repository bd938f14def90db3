package com.moloco.sdk.internal.services.events

/**
 * Configuration for user event reporting and tracking.
 */
data class UserEventConfig(
    val eventReportingEnabled: Boolean,
    val userTrackingEnabled: Boolean,
    val appForegroundUrl: String,
    val appBackgroundUrl: String,
)
