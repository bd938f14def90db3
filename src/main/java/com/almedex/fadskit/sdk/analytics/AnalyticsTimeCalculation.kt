/*
 * Declares one calculation that returns a Double from an algorithm type, an event type and an
 * optional line item.
 */
package com.almedex.fadskit.sdk.analytics

import com.almedex.fadskit.sdk.models.LineItemNetworksModel

/**
 * @suppress
 *
 */
internal interface AnalyticsTimeCalculation {
    fun sumOfStartEndTime(algorithmType: String, eventType: String, lineItemNetworksModel: LineItemNetworksModel?
    ): Double
}
