/*
 * String keys for the key-value storage. The repository reads the log and tablet keys and
 * increments the three request id keys.
 */
package com.almedex.fadskit.sdk.storage

const val KEY_GDPR_IS_APPLY = "fAdsKitSetGDPRisApply"
const val KEY_GDPR_IS_CONSENTED = "fAdsKitSetGDPRisConsented"
const val KEY_CCPA_IS_APPLY = "isCCPAisApply"
const val KEY_CCPA_IS_OPT_OUT = "isCCPAisOptOut"
const val KEY_INTER_USER_REQUEST_ID = "inter_user_request_id"
const val KEY_REWARDED_USER_REQUEST_ID = "rewarded_user_request_id"
const val KEY_BANNER_USER_REQUEST_ID = "banner_user_request_id"
const val KEY_IS_LOGS_ENABLED = "isLogEnabled"
const val KEY_IS_TABLET = "isSetPad"
