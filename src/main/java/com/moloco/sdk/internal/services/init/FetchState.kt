/*
 * Bundles an init result, either error or data, with a fetch-type label.
 */
package com.moloco.sdk.internal.services.init

import com.moloco.sdk.SdkError
import com.moloco.sdk.internal.Result

data class FetchState(
    val sdkInitResult: Result<SdkError, SdkInitData>,
    val fetchType: String,
)
