// Stand-in for the RenlaRix ad SDK's external user id provider contract (the SDK can't be had
// here): called members only.
package com.renlarix.sdk.identity

import com.renlarix.sdk.internal.bidding.Partner

enum class ExtendedUserIdProviderMode { MANAGED, DIRECT }

enum class IdentifierUpdateSignal { SDK_INIT }

enum class ExtendedUserIdProviderType(private val partner: Partner) {
    LIVERAMP(Partner.LIVERAMP), FABRICK(Partner.NEUSTAR);

    fun getVendorPartner(): Partner = partner
}

interface ApplicationLifecycle {
    fun onApplicationInBackground()
    fun onApplicationInForeground()
}

interface ExtendedUserIdProvider {
    val mode: ExtendedUserIdProviderMode
    fun getProviderType(): ExtendedUserIdProviderType
    fun isEnabled(): Boolean
    fun getUserIdValueOrNull(): String?
    fun setDirectUserIdValue(value: String)
    fun handleSdkStateChanged(signals: Set<IdentifierUpdateSignal>)
    fun toHttpParams(): Map<String, String>
}

fun filterWithEnabledVendors(providers: List<ExtendedUserIdProvider>): List<ExtendedUserIdProvider> =
    providers.filter { it.isEnabled() }

fun List<ExtendedUserIdProvider>.toHttpParams(): Map<String, String?> =
    fold(mutableMapOf()) { params, provider -> params.apply { putAll(provider.toHttpParams()) } }
