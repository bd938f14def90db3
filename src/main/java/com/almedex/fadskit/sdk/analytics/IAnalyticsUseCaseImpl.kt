package com.almedex.fadskit.sdk.analytics

const val KEY_ANALYTICS_INCREASE_ON_VALUE = 1

/**
 * Pattern for the mapper's sdate field. It keeps only the day, so the time of day is dropped.
 */
const val KEY_ANALYTICS_DATE_FORMAT = "yyyy-MM-dd"
const val KEY_ANALYTICS_DATE_FORMAT_SECONDS = 1000
private const val KEY_ANALYTICS_EMPTY_NETWORK = "unknown"
