/*
 * Wraps a BidMachine interstitial as a fullscreen FAds ad object, adding a request timeout and
 * timing metrics. load records the request time and posts a timeout task on BidMachineTimers. It
 * then marks the request as loading and starts the ad. As results arrive, the Listener stops the
 * timers, clears the loading flag, records times and passes each event to the caller's load
 * listener. isRequestLoading and isInvokedShow are atomic flags shared by the getters and the
 * callbacks. show acts only once load has stored the ad; before that, or after destroy, it does
 * nothing.
 */
package com.almedex.applovinmax.networks.bidmachine

import android.content.Context
import android.os.SystemClock
import com.almedex.applovinmax.FadsFailToShowUseCase
import com.almedex.applovinmax.networks.PreBidTimePerformance
import com.almedex.applovinmax.trySafety
import io.bidmachine.interstitial.InterstitialAd
import io.bidmachine.interstitial.InterstitialListener
import io.bidmachine.interstitial.InterstitialRequest
import io.bidmachine.utils.BMError
import java.util.concurrent.atomic.AtomicBoolean

class BidMachineInterstitialFAdsAdObject(
    private val bidMachineTimers: BidMachineTimers,
    private val preBidTimePerformance: PreBidTimePerformance
) : FAdsFullscreenFAdsAdObject() {

    private var interstitialAd: InterstitialAd? = null
    private var fadsFailToShowUseCase: FadsFailToShowUseCase? = null
    /**
     * True from the start of load until a load result, timeout, show, show failure, expiry or
     * close clears it; isLoading reads it.
     */
    private val isRequestLoading = AtomicBoolean(false)
    /**
     * Set by show and by isShowCalled(Boolean), and reset when loading or showing fails.
     */
    private val isInvokedShow = AtomicBoolean(false)

    override fun load(
        context: Context,
        placementId: String?,
        priceFloor: Double?,
        loadListenerFAds: FAdsAdObjectLoadListener<FAdsAdObject>
    ) {
        trySafety {
            fadsFailToShowUseCase = FadsFailToShowUseCase(context = context)
            val request = InterstitialRequest.Builder()
                .setPlacementId(placementId)
                .setPriceFloorParams(priceFloor?.let { with(BidMachineNetwork) { it.toPriceFloorParams() } })
                .build()
            val ad = InterstitialAd(context)
            ad.listener = Listener(loadListenerFAds)

            // This start time feeds the line item latency that getLineItemLatency later reports.
            preBidTimePerformance.requestTime(SystemClock.elapsedRealtime())
            // Reports a request timeout if the load does not finish in time
            bidMachineTimers.post {
                // On timeout, the loading flag and timers are cleared before the caller is told,
                // so isLoading already reads false inside onRequestTimeout.
                isRequestLoading.set(false)
                bidMachineTimers.stop()
                preBidTimePerformance.requestTimeOut(SystemClock.elapsedRealtime())
                loadListenerFAds.onRequestTimeout()
            }

            // The flag is set after the timeout is posted but before load, so isLoading is true
            // while the request runs.
            isRequestLoading.set(true)
            ad.load(request)
            interstitialAd = ad
        }
    }

    override fun show() {
        trySafety {
            isInvokedShow.set(true)
            interstitialAd?.show()
        }
    }

    override fun destroy() {
        trySafety {
            interstitialAd?.listener = null
            interstitialAd?.destroy()
            // Stops the shared timers, as the load callbacks also do once a result arrives.
            bidMachineTimers.stop()
            interstitialAd = null
        }
    }

    override fun canShow(): Boolean = interstitialAd?.canShow() ?: false

    override fun getPriceCPM(): Double? = interstitialAd?.auctionResult?.price

    override fun getNetwork(): String = interstitialAd?.auctionResult?.networkKey ?: "bidmachine"
    override fun getCreativeId(): String? = interstitialAd?.auctionResult?.creativeId

    /**
     * Latency comes from the times recorded through preBidTimePerformance, not from the SDK.
     */
    override fun getLineItemLatency(): Long = preBidTimePerformance.getLineItemLatency()

    override fun isShowCalled(isInvoked: Boolean) {
        isInvokedShow.set(isInvoked)
    }

    override fun isShowCalled(): Boolean {
        return isInvokedShow.get()
    }

    override fun isLoading(): Boolean {
        return isRequestLoading.get()
    }

    private inner class Listener(
        private val loadListenerFAds: FAdsAdObjectLoadListener<FAdsAdObject>
    ) : InterstitialListener {

        override fun onAdLoaded(interstitialAd: InterstitialAd) {
            // Each terminal load callback stops the timers and clears the loading flag before
            // telling the caller, in the same order as the timeout path.
            bidMachineTimers.stop()
            isRequestLoading.set(false)
            // The loaded time is recorded with the same elapsedRealtime clock as the request time,
            // so the two values can be compared.
            preBidTimePerformance.loadedTime(SystemClock.elapsedRealtime())
            loadListenerFAds.onLoaded(this@BidMachineInterstitialFAdsAdObject)
        }

        override fun onAdLoadFailed(interstitialAd: InterstitialAd, bmError: BMError) {
            bidMachineTimers.stop()
            isRequestLoading.set(false)
            // A failed load also resets the show flag, so a later isShowCalled() returns false.
            isInvokedShow.set(false)
            preBidTimePerformance.failedTime(SystemClock.elapsedRealtime())
            loadListenerFAds.onFailToLoad(
                objectFAds = this@BidMachineInterstitialFAdsAdObject,
                message = bmError.message
            )
        }

        override fun onAdShown(interstitialAd: InterstitialAd) {
            // Showing also counts as the end of loading.
            isRequestLoading.set(false)
            loadListenerFAds.onAdShown(objectFAds = this@BidMachineInterstitialFAdsAdObject)
        }

        override fun onAdShowFailed(interstitialAd: InterstitialAd, bmError: BMError) {
            isRequestLoading.set(false)
            // A failed show resets isInvokedShow, so isShowCalled() returns false again.
            isInvokedShow.set(false)
            loadListenerFAds.onAdShowFailed(
                objectFAds = this@BidMachineInterstitialFAdsAdObject,
                message = bmError.message
            )
        }

        override fun onAdImpression(interstitialAd: InterstitialAd) {
            loadListenerFAds.onAdImpression(objectFAds = this@BidMachineInterstitialFAdsAdObject)
        }

        override fun onAdClicked(interstitialAd: InterstitialAd) {
            loadListenerFAds.onAdClicked(objectFAds = this@BidMachineInterstitialFAdsAdObject)
        }

        override fun onAdExpired(interstitialAd: InterstitialAd) {
            // An expired ad clears the loading flag and stops the timers, as a load result does.
            isRequestLoading.set(false)
            bidMachineTimers.stop()
            loadListenerFAds.onAdExpired(objectFAds = this@BidMachineInterstitialFAdsAdObject)
        }

        override fun onAdClosed(interstitialAd: InterstitialAd, finished: Boolean) {
            // Closing also clears the loading flag; isInvokedShow stays as set.
            isRequestLoading.set(false)
            loadListenerFAds.onAdClosed(objectFAds = this@BidMachineInterstitialFAdsAdObject)
        }
    }
}
