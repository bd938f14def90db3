/*
 * Adapts a MoPub interstitial to the Fads custom-event interface. loadInterstitial checks the
 * server extras, builds a MoPub interstitial bound to an Activity and starts the load. One shared
 * listener object forwards MoPub callbacks to the stored Fads listener. Each construction calls
 * grantMopubConsent before any load can happen. onInvalidate destroys the ad and drops the
 * listener. After that, callbacks go nowhere, except a load that finishes late, which is tracked
 * as a skipped cached ad. Creative id and publisher revenue are read from the ad response inside
 * runSafely.
 */
package com.almedex.fadskit.sdk.ads.mopub

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import com.almedex.fadskit.core.analytics.AdEventTracker
import com.almedex.fadskit.core.utils.BannerCreativeInfo
import com.almedex.fadskit.core.utils.BannerDataMapper
import com.almedex.fadskit.sdk.interstitial.FadsCustomEventInterstitial
import com.almedex.fadskit.sdk.logs.AdsLogger
import com.almedex.fadskit.sdk.logs.LogMessages
import com.mopub.mobileads.MoPubErrorCode

class MoPubInterstitial : FadsCustomEventInterstitial() {

    private var moPubInterstitial: com.mopub.mobileads.MoPubInterstitial? = null
    /**
     * Set on every load call and cleared by onInvalidate. Every MoPub callback reaches it through
     * a null-safe call, so callbacks that arrive after invalidation are dropped.
     */
    private var fadsCustomEventInterstitialListener: FadsCustomEventInterstitialListener? = null
    /**
     * Read only when a load completes with no listener, so the skip event can carry the extras of
     * that load.
     */
    private var localExtras: Map<String, Any>? = null

    init {
        // Runs when the adapter is constructed, so consent is requested before loadInterstitial
        // can create a MoPub ad.
        MoPubAdapterConfiguration.grantMopubConsent()
    }

    private fun extrasAreValid(serverExtras: Map<String, String>): Boolean {
        // Checks only that the key is present; an empty value passes here and is rejected in
        // loadInterstitial.
        return serverExtras.containsKey("adUnitId")
    }

    private fun getMoPubImpressionData(moPubInterstitial: com.mopub.mobileads.MoPubInterstitial?): String? {
        var impressionData: String? = null
        BannerCreativeInfo.runSafely {
            // The result stays null unless the interstitial, its controller and its ad response
            // all exist.
            if (moPubInterstitial?.adViewController != null) {
                var adResponse = moPubInterstitial.adViewController?.adResponse
                if (adResponse != null) {
                    // The nullable toString turns missing impression data or missing revenue into
                    // the string "null" rather than null.
                    impressionData =
                        adResponse.impressionData?.publisherRevenue.toString()
                }
            }
        }
        return impressionData
    }

    private fun getMoPubCreativeId(moPubInterstitial: com.mopub.mobileads.MoPubInterstitial?): String? {
        var mopubCreativeId: String? = null
        BannerCreativeInfo.runSafely {
            if (moPubInterstitial?.adViewController != null) {
                var adResponse = moPubInterstitial.adViewController?.adResponse
                if (adResponse != null) {
                    var dspId = adResponse.dspCreativeId
                    var csId = adResponse.creativeId
                    // A non-empty DSP creative id wins; otherwise the creative id is used. For
                    // example, dsp "" and creative "c1" gives "c1".
                    mopubCreativeId = if (TextUtils.isEmpty(dspId)) {
                        csId
                    } else {
                        dspId
                    }
                }
            }
        }
        return mopubCreativeId
    }

    fun clear() {
        // Destroys the ad but keeps both the reference and the listener, unlike onInvalidate.
        moPubInterstitial?.destroy()
    }

    override val isReady: Boolean
        get() = moPubInterstitial?.isReady ?: false

    /**
     * Outcomes by input: a missing adUnitId key is logged and reports onInterstitialFailed; a null
     * value, an empty id or a non-Activity context reports onInterstitialFailed. Every failed case
     * notifies the listener.
     */
    override fun loadInterstitial(
        context: Context,
        fadsCustomEventInterstitialListener: FadsCustomEventInterstitialListener,
        localExtras: Map<String, Any>,
        serverExtras: Map<String, String>
    ) {
        // Both are stored before validation, so every failure branch below and every later
        // callback use the listener from this call.
        this.localExtras = localExtras
        this.fadsCustomEventInterstitialListener = fadsCustomEventInterstitialListener
        if (extrasAreValid(serverExtras)) {
            val adNetworkId: String? = serverExtras["adUnitId"]
            adNetworkId?.let {
                if (it.isNotEmpty()) {
                    // MoPub interstitials are built on an Activity; any other context, such as an
                    // application context, takes the failure branch.
                    val activity: Activity? = context as? Activity
                    if (activity != null) {
                        moPubInterstitial = com.mopub.mobileads.MoPubInterstitial(activity, it)
                        // The listener is attached before load() so the load result is delivered
                        // to it.
                        moPubInterstitial!!.setInterstitialAdListener(moPubInterstitialListener)
                        moPubInterstitial!!.load()
                        AdsLogger.log(LogMessages.INTERSTITIAL_INIT_OK.getText(), it)
                    } else {
                        fadsCustomEventInterstitialListener.onInterstitialFailed(LogMessages.INTERSTITIAL_INIT_ERROR)
                    }
                } else {
                    fadsCustomEventInterstitialListener.onInterstitialFailed(LogMessages.INTERSTITIAL_INIT_ERROR)
                }
            } ?: fadsCustomEventInterstitialListener.onInterstitialFailed(LogMessages.INTERSTITIAL_INIT_ERROR)
        } else {
            AdsLogger.log(LogMessages.INTERSTITIAL_INIT_ERROR.getText(), serverExtras)
            fadsCustomEventInterstitialListener.onInterstitialFailed(LogMessages.INTERSTITIAL_INIT_ERROR)
        }
    }

    override fun onInvalidate() {
        // Destroy first, then drop both references; later callbacks find a null listener.
        moPubInterstitial?.destroy()
        moPubInterstitial = null
        fadsCustomEventInterstitialListener = null
    }

    override fun showInterstitial() {
        moPubInterstitial?.show()
    }

    /**
     * A single object serves every ad this adapter creates; each callback forwards to whichever
     * Fads listener is current at that moment.
     */
    private val moPubInterstitialListener = object : com.mopub.mobileads.MoPubInterstitial.InterstitialAdListener {
        override fun onInterstitialLoaded(interstitial: com.mopub.mobileads.MoPubInterstitial) {
            // Read before the branch because both the delivered case and the skipped case use it.
            val creativeId = getMoPubCreativeId(interstitial)
            // With no listener, for example after onInvalidate, the ad is not delivered and an
            // ad_interstitial_skip_cached event is tracked instead.
            fadsCustomEventInterstitialListener?.apply {
                onInterstitialLoaded(getMoPubImpressionData(interstitial), creativeId)
            } ?: AdEventTracker.trackEvent(
                "ad_interstitial_skip_cached",
                "interstitial",
                BannerDataMapper.mapExtras(localExtras),
                creativeId
            )
        }

        override fun onInterstitialFailed(
            interstitial: com.mopub.mobileads.MoPubInterstitial?,
            errorCode: MoPubErrorCode?
        ) {
            // Every MoPub load failure maps to the same message; the error code is only logged.
            val warnings = LogMessages.INTERSTITIAL_LOAD_FAILED
            AdsLogger.log(warnings.getText(), errorCode)
            fadsCustomEventInterstitialListener?.onInterstitialFailed(warnings)
        }

        override fun onInterstitialShown(interstitial: com.mopub.mobileads.MoPubInterstitial?) {
            fadsCustomEventInterstitialListener?.apply {
                // Both shown and impression are reported from MoPub's single shown callback, in
                // this order.
                onInterstitialShown()
                onInterstitialImpression()
            }
        }

        override fun onInterstitialDismissed(interstitial: com.mopub.mobileads.MoPubInterstitial?) {
            fadsCustomEventInterstitialListener?.onInterstitialDismissed()
        }

        override fun onInterstitialClicked(interstitial: com.mopub.mobileads.MoPubInterstitial?) {
            fadsCustomEventInterstitialListener?.onInterstitialClicked()
        }
    }
}
