/*
 * Handles two flag-gated steps of ad SDK initialization. initializeWithTimeout schedules the given
 * callback on the UI thread after params.loadTimeout milliseconds when IS_CUSTOM_TIMEOUT_INIT is
 * on, and only logs otherwise. onInitializationStatus runs only when both IS_CUSTOM_TIMEOUT_INIT
 * and IS_EVENT_TIMEOUT_INIT are on. It collects the adapters whose state is NOT_READY and reports
 * their names as one "ad_sdk_data" event through the listener.
 */
package com.lanbezo.admobmediation.usecases

import com.lanbezo.admobmediation.FAdsPriority
import com.lanbezo.admobmediation.FAdsAdmobMediationListener
import com.lanbezo.admobmediation.FAdsParams
import com.lanbezo.admobmediation.FAdsThreadRunner
import com.lanbezo.admobmediation.FAdsUtils
import com.lanbezo.admobmediation.VoidCallback
import com.lanbezo.admobmediation.featureprovider.FeatureFlag
import com.lanbezo.admobmediation.featureprovider.FeatureGate
import com.google.android.gms.ads.initialization.AdapterStatus
import com.google.android.gms.ads.initialization.InitializationStatus
import app.nativead.mediation.AdapterNames

internal class FAdsCustomTimeoutInitUseCase(
    private val listener: FAdsAdmobMediationListener?,
    private val featureFlagProvider: FeatureGate,
    private val params: FAdsParams,
    private val taskExecutor: FAdsThreadRunner
) : FAdsTimeoutInitHandler {

    private fun isTimeoutInitEnabled(): Boolean {
        return featureFlagProvider.isFeatureEnabled(FeatureFlag.IS_EVENT_TIMEOUT_INIT)
    }

    override fun initializeWithTimeout(callback: VoidCallback) {
        if (isCustomTimeoutEnabled()) {
            FAdsUtils.log("[FAdsCustomTimeoutInitUseCase] feature enabled: " + params.loadTimeout + "ms")
            // The callback fires after the delay whatever the state of initialization; with the
            // flag off, this method never invokes it.
            taskExecutor.runOnUiThreadDelayed(function = { callback.invoke() }, delay = params.loadTimeout)
        } else {
            FAdsUtils.log("[FAdsCustomTimeoutInitUseCase] feature disabled")
        }
    }

    override fun isCustomTimeoutEnabled(): Boolean {
        return featureFlagProvider.isFeatureEnabled(FeatureFlag.IS_CUSTOM_TIMEOUT_INIT)
    }

    override fun onInitializationStatus(status: InitializationStatus) {
        if (!isTimeoutInitEnabled() || !isCustomTimeoutEnabled())
            return
        val notReadyAdapterList = arrayListOf<String>()
        // Adapters with a null status are left out, because the safe call yields null, which never
        // equals NOT_READY; keys are trimmed before being passed to AdapterNames.getAdapterName.
        for ((key, _) in status.adapterStatusMap.filter { it.value?.initializationState == AdapterStatus.State.NOT_READY }) {
            notReadyAdapterList.add(AdapterNames.getAdapterName(key.trim()))
        }
        // No event is sent when every adapter is ready.
        if (notReadyAdapterList.isNotEmpty()) {
            reportNotReadyAdapters(notReadyAdapterList)
        }
    }

    private fun reportNotReadyAdapters(notReadyAdapterList: ArrayList<String>) {
        // This local map shadows the params constructor field inside this method.
        val params = HashMap<String, String>()
        // Duplicates are dropped and the names are sorted ignoring case before joining, e.g. ["b",
        // "A", "b"] becomes "A/b"; the joined string then goes through
        // getMaxAllowedStringForFirebase.
        params["adapters"] = FAdsUtils.getMaxAllowedStringForFirebase(
            notReadyAdapterList.distinct()
                .sortedWith(String.CASE_INSENSITIVE_ORDER)
                .joinToString("/")
        )
        params["event"] = "notReadyAdapter"
        FAdsUtils.addCommonParams(params)
        listener?.FAdsEvent("ad_sdk_data", params, FAdsPriority.DEFAULT.priority)
    }
}
