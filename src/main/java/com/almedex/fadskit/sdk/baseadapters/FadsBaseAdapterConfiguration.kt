package com.almedex.fadskit.sdk.baseadapters

/**
 * Base of the networks' adapter configurations, which the kit creates by class name
 */
abstract class FadsBaseAdapterConfiguration : FadsAdapterConfiguration
