// Stand-in for the RenlaRix ad SDK's PrivacyCenter (the SDK can't be had here): called members
// only; keeps which vendors may get user data (all by default).
package com.renlarix.sdk.privacy

import com.renlarix.sdk.internal.bidding.Partner

object PrivacyCenter {
    private val disabledVendors = mutableSetOf<Partner>()

    fun setVendorEnabled(partner: Partner, enabled: Boolean) {
        if (enabled) disabledVendors -= partner else disabledVendors += partner
    }

    fun isVendorEnabled(partner: Partner): Boolean = partner !in disabledVendors
}
