package com.almedex.fadskit.sdk.analytics

private const val KEY_ANALYTICS_EMPTY_NETWORK = "unknown"
