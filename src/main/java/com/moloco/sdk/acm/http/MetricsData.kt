/*
 * Groups lists of counter and timer metrics into one value.
 */
package com.moloco.sdk.acm.http

import com.moloco.sdk.Metrics

class MetricsData(
    val counts: List<Metrics.Counter>,
    val timers: List<Metrics.Timer>,
)
