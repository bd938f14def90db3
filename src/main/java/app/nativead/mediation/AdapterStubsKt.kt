/*
 * Top-level extension functions on MaxAdapter that return the same fixed defaults the interface
 * declares: null, false, empty strings, -1.0 for price and revenue, and empty bodies. Because
 * MaxAdapter declares members with these exact signatures, Kotlin resolves a call such as
 * adapter.getPrice() to the member rather than to these extensions.
 */
package app.nativead.mediation

import android.view.View
import app.banner.BannerExtraWfModel
import app.banner2.ResultCallback
import com.lanbezo.applovinmax.ParamCallback

/** Default implementations for [MaxAdapter] members. */
fun MaxAdapter.initialize(models: MutableList<BannerExtraWfModel>?): Boolean? = null

fun MaxAdapter.load2() {}

fun MaxAdapter.dispose() {}

fun MaxAdapter.getAdapterVersion() = ""

fun MaxAdapter.pauseAd() {}

fun MaxAdapter.isBanner() = false

fun MaxAdapter.isInterstitial() = false

fun MaxAdapter.isRewarded() = false

fun MaxAdapter.notifyDismissed() {}

/**
 * Ignores the callback without invoking it and returns false.
 */
fun MaxAdapter.testCondition(callback: ParamCallback<Boolean>?): Boolean = false

fun MaxAdapter.reportImpression() {}

fun MaxAdapter.clearListener() {}

fun MaxAdapter.runWhenReady(listener: ResultCallback<MaxAdapter>) {}

fun MaxAdapter.hasError() = false

fun MaxAdapter.getErrorMessage(): String? = null

fun MaxAdapter.getAdView(): View? = null

/**
 * Same -1.0 as the getPrice default in MaxAdapter, as is getRevenue below.
 */
fun MaxAdapter.getPrice(): Double = -1.0

fun MaxAdapter.getPlacement(): String = ""

fun MaxAdapter.invalidate() {}

fun MaxAdapter.getRevenue(): Double = -1.0

fun MaxAdapter.getSdkValue(callback: ParamCallback<String>?): String = ""

fun MaxAdapter.isInitialized() = false

fun MaxAdapter.setBackgroundAllowed(allowed: Boolean) {}

fun MaxAdapter.isLoadingAd() = false

fun MaxAdapter.setMaxRetries(n: Int) {}

fun MaxAdapter.setAutoReload(autoReload: Boolean) {}

fun MaxAdapter.isVisible() = false

fun MaxAdapter.getAdUnitId(): String = ""

fun MaxAdapter.getNetworkName(): String = ""
