/*
 * Defines the parameter keys attached to ad events. They cover ad unit and placement, demand
 * source, network and connection, revenue and its precision, error codes from the SDK and from
 * mediation, latency, tag and creative ids. Each key is marked @VisibleForTesting with
 * PACKAGE_PRIVATE, so lint flags any use from outside this package other than tests.
 */
package com.almedex.applovinmax

import androidx.annotation.VisibleForTesting

@VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
const val AD_KEY_BANNER_ID = "id"
@VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
const val AD_KEY_DSP_ID = "dsp_id"
@VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
const val AD_KEY_DSP_NAME = "dsp_name"
@VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
const val AD_KEY_CONNECTION = "connection"
@VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
const val AD_KEY_PRECISION = "precision"
/**
 * "network", "revenue" and "adUnit" are the same strings that FAdsRevenuePaidEventUseCaseImpl
 * writes as literals, so renaming a value here does not change that event.
 */
@VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
const val AD_KEY_NETWORK = "network"
@VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
const val AD_KEY_REVENUE = "revenue"
@VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
const val AD_KEY_ADUNIT = "adUnit"
/**
 * Same string as KEY_CHILD_EVENT_ERROR in FAdsAdEvents.
 */
@VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
const val AD_KEY_ERROR = "error"
@VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
const val AD_KEY_ERROR_CODE = "error_code"
@VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
const val AD_KEY_ERROR_MEDIATION = "error_mediation"
@VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
const val AD_KEY_ERROR_CODE_MEDIATION = "error_code_mediation"
@VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
const val AD_KEY_TAG = "tag"
@VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
const val AD_KEY_PLACEMENT = "placement"
@VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
const val AD_KEY_LINE_ITEM_LATENCY = "lineitem_latency"
@VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
const val AD_KEY_LINE_WATERFALL_LATENCY = "waterfall_latency"
@VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
const val AD_KEY_CREATIVE_ID = "creative_id"
/**
 * The name ends in MAX but the value ends in "_ext".
 */
@VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
const val AD_KEY_CREATIVE_ID_MAX = "creative_id_ext"
