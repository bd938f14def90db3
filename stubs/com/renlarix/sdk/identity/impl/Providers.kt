// Stand-ins for the RenlaRix ad SDK's LiveRamp and Fabrick id providers (the SDK and the id
// services can't be had here): plain; they fetch no id, hold the one set directly and report it.
package com.renlarix.sdk.identity.impl

import android.content.Context
import com.renlarix.sdk.identity.ExtendedUserIdProvider
import com.renlarix.sdk.identity.ExtendedUserIdProviderMode
import com.renlarix.sdk.identity.ExtendedUserIdProviderType
import com.renlarix.sdk.identity.IdentifierUpdateSignal
import com.renlarix.sdk.privacy.PrivacyCenter

abstract class DirectIdProvider(
    private val onUpdated: (ExtendedUserIdProvider) -> Unit?,
    private val type: ExtendedUserIdProviderType,
    private val httpParamName: String
) : ExtendedUserIdProvider {
    private var userId: String? = null
    override var mode = ExtendedUserIdProviderMode.MANAGED

    override fun getProviderType() = type

    override fun isEnabled() = PrivacyCenter.isVendorEnabled(type.getVendorPartner())

    override fun getUserIdValueOrNull(): String? = if (isEnabled()) userId else null

    override fun setDirectUserIdValue(value: String) {
        if (!isEnabled()) return
        userId = value.ifEmpty { null }
        mode = if (value.isEmpty()) ExtendedUserIdProviderMode.MANAGED else ExtendedUserIdProviderMode.DIRECT
        onUpdated(this)
    }

    override fun handleSdkStateChanged(signals: Set<IdentifierUpdateSignal>) {}

    override fun toHttpParams(): Map<String, String> =
        getUserIdValueOrNull()?.let { mapOf(httpParamName to it) } ?: emptyMap()
}

class LiveRampIdProvider(context: Context?, onUpdated: (ExtendedUserIdProvider) -> Unit?, appId: String) :
    DirectIdProvider(onUpdated, ExtendedUserIdProviderType.LIVERAMP, "liveramp_idl")

class FabrickProvider(context: Context?, onUpdated: (ExtendedUserIdProvider) -> Unit?, accountId: String) :
    DirectIdProvider(onUpdated, ExtendedUserIdProviderType.FABRICK, "fabrick_id")
