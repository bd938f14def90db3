/*
 * Wraps the line-item network model the SDK starts with, empty by default.
 */
package com.almedex.fadskit.sdk.models

data class InitializeSdkModel(
    val lineItemNetworksModel: LineItemNetworksModel = LineItemNetworksModel()
)
