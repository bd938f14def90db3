/*
 * Applies vendor enable flags from a Bundle to PrivacyCenter, calling setVendorEnabled once per
 * known vendor key, and logs and swallows any failure.
 */
package com.renlarix.sdk.privacy

import android.os.Bundle
import com.renlarix.sdk.StabilityHelper
import com.renlarix.sdk.exception.ExceptionHandlingStrategy
import com.renlarix.sdk.internal.bidding.Partner

// Maps bundle keys to the vendor they enable or disable.
private val vendorsMetaDataMap by lazy {
    mapOf(
        "com.renlarix.sdk.vendor_enable_liveramp" to Partner.LIVERAMP,
        "com.renlarix.sdk.vendor_enable_neustar" to Partner.NEUSTAR
    )
}

// Vendors missing from the bundle stay enabled.
fun PrivacyCenter.setVendorsEnabled(bundle: Bundle) {
    val strategy = ExceptionHandlingStrategy.LogAndIgnore
    try {
        vendorsMetaDataMap.forEach { (key, partner) ->
            val isEnable = bundle.getBoolean(key, true)
            setVendorEnabled(
                partner, isEnable
            )
        }
    } catch (e: Throwable) {
        // A throw stops the loop, so vendors already applied stay set and the rest are skipped.
        when (strategy) {
            ExceptionHandlingStrategy.LogAndIgnore -> StabilityHelper.logException("[Automatically caught]", e)
            ExceptionHandlingStrategy.Ignore -> Unit
        }
    }
}
