/*
 * Key names for the SDK's shared storage and its stored consent flag.
 */
package com.almedex.fadskit.sdk.common

internal const val KEY_SHARED_STORAGE = "fads_storage"
internal const val KEY_CONSENT_EXIST_V1_STATE = "fads_grant_consent"
