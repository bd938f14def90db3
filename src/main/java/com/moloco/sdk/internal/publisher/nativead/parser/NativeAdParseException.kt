package com.moloco.sdk.internal.publisher.nativead.parser

import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.errors.ErrorSubType

// Exception for native ad parsing errors, carrying an error code and sub-type
class NativeAdParseException(
    val errorCode: Int,
    val errorSubType: ErrorSubType,
) : Exception()
