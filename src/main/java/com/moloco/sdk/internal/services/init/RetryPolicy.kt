package com.moloco.sdk.internal.services.init

import c7.v_2
import com.moloco.sdk.SdkError
import com.moloco.sdk.internal.Result

/**
 * Determines if a status code should be retried.
 *
 * This function retries:
 *   - the two status codes taken from the status code companion (h() and implements_()).
 *   - codes below 400.
 *   - codes of 500 and above.
 * And does not retry:
 *   - any other 4xx code.
 */
fun isRetryableCode(code: Int): Boolean {
    // The two codes from the companion are retried even when they fall in the 4xx range, so they
    // bypass the 400..499 exclusion below.
    val config = v_2.for_
    return code == config.h().r() ||
        code == config.implements_().r() ||
        code < 400 ||
        code >= 500
}

internal fun Result.Failure<SdkError, SdkInitData>.isRetryableResult(): Boolean {
    // Only HTTP failures are judged by status code; every other failure type is always retried.
    return if (value is SdkInitData.Http) {
        isRetryableCode(value.code)
    } else {
        // Retryable for all other failure types
        true
    }
}
