/*
 * Wraps one BidMachine interstitial so the rest of the ad code can load and show it through the
 * InterruptibleAdObject contract. load() discards any previous ad, builds a request with an
 * optional price floor, arms a timeout on MainThreadTimers and starts the SDK load. The inner
 * BidListener then forwards SDK callbacks to the caller's AdListener2, passing this wrapper each
 * time. isLoading and isEnabled are the state shared between load(), the timeout and the
 * callbacks. preBidTimePerformance receives timestamps at request, success, failure or timeout,
 * and destroy() detaches the ad and cancels the pending timeout.
 */
package ads.bidmachine

import android.content.Context
import android.os.SystemClock
import com.lanbezo.applovinmax.FAdsParams
import com.lanbezo.applovinmax.FailToShowTimer
import com.lanbezo.applovinmax.trySafely
import app.features.FeatureChecker
import io.bidmachine.AdContentType
import io.bidmachine.interstitial.InterstitialAd
import io.bidmachine.interstitial.InterstitialListener
import io.bidmachine.interstitial.InterstitialRequest
import io.bidmachine.utils.BMError
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import prebid.PreBidTimePerformance

internal class BidMachineInterstitial(
    private val bidMachineTimers: MainThreadTimers,
    private val preBidTimePerformance: PreBidTimePerformance,
    private val featureFlagProvider: FeatureChecker,
    private val fadsParams: FAdsParams,
) : InterruptibleAdObject() {
    /**
     * True from just before ad.load() until a load callback, an expiry, a close or the timeout
     * clears it; isExpired reports this flag.
     */
    private val isLoading = AtomicBoolean(false)
    /**
     * Backs isAvailable; set by setCompleted and interrupt, and cleared when loading or showing
     * fails.
     */
    private val isEnabled = AtomicBoolean(false)
    private var currentAd: InterstitialAd? = null
    private var loadTimeMillis = AtomicLong(0L)
    private var activeAd: FailToShowTimer? = null

    override val isExpired
        get() = isLoading.get()

    /**
     * Reads false before any ad exists, because a null currentAd falls back to false.
     */
    override val isLoaded get() = currentAd?.canShow() ?: false

    override val isAvailable get() = isEnabled.get()

    override fun setCompleted(state: Boolean) {
        isEnabled.set(state)
    }

    override fun interrupt() {
        trySafely {
            isEnabled.set(true)
            currentAd?.show()
        }
    }

    override fun getErrorMessage(): String? {
        return currentAd?.auctionResult?.creativeId
    }

    override fun getPrice() = currentAd?.auctionResult?.price

    override fun getAdId(): String {
        return currentAd?.auctionResult?.networkKey ?: "bidmachine"
    }

    override fun getTimestamp(): Long {
        return preBidTimePerformance.timestamp
    }

    fun load(
        context: Context,
        placementId: String?,
        price: Double?,
        loadListenerFAds: AdListener2<AdObject>
    ) {
        trySafely {
            activeAd = FailToShowTimer(context, featureFlagProvider, fadsParams)

            val request = InterstitialRequest.Builder()
                .setPlacementId(placementId)
                .setPriceFloorParams(price?.let {
                    BidMachineAdapter.createPriceFloorParams(it)
                })
                .setAdContentType(AdContentType.All)

                .build()

            // The old ad's listener is cleared before destroy so none of its late callbacks can
            // change this object's flags or reach the caller.
            currentAd?.let { previous ->
                previous.setListener(null)
                previous.destroy()
            }
            currentAd = null

            // Создаем новое объявление
            val ad = InterstitialAd(context)
            ad.setListener(BidListener(loadListenerFAds))

            preBidTimePerformance.setRequestTime(SystemClock.elapsedRealtime())

            // Load timeout: gives up waiting for the ad after the timer fires
            bidMachineTimers.schedule {
                isLoading.set(false)
                bidMachineTimers.cancelAll()
                preBidTimePerformance.setLoadedTime(SystemClock.elapsedRealtime())
                loadListenerFAds.onInitialized()
            }

            // Set after the timeout is armed and before load(), so a callback that arrives during
            // load() still clears it afterwards.
            isLoading.set(true)
            ad.load(request)
            // Assigned only after load() returns, so a callback fired inside load() still sees
            // null.
            currentAd = ad
        }
    }

    override fun destroy() {
        trySafely {
            currentAd?.let { ad ->
                ad.setListener(null)
                ad.destroy()
            }

            // Cancels the pending load timeout so onInitialized() is not delivered after
            // destruction.
            bidMachineTimers.cancelAll()
            currentAd = null
        }
    }

    /**
     * Inner class so each callback can update the outer flags and timers and report the wrapper,
     * not the SDK's InterstitialAd, to the caller.
     */
    private inner class BidListener(
        private val loadListenerFAds: AdListener2<AdObject>,
    ) : InterstitialListener {
        override fun onAdLoaded(interstitialAd: InterstitialAd) {
            bidMachineTimers.cancelAll()
            isLoading.set(false)
            preBidTimePerformance.setLoadTime(SystemClock.elapsedRealtime())
            loadListenerFAds.onAdExpired(this@BidMachineInterstitial)
        }

        /**
         * Clears isEnabled as well, so isAvailable turns false after a failed load.
         */
        override fun onAdLoadFailed(interstitialAd: InterstitialAd, bmError: BMError) {
            bidMachineTimers.cancelAll()
            isLoading.set(false)
            isEnabled.set(false)
            preBidTimePerformance.setLoadFailTime(SystemClock.elapsedRealtime())
            loadListenerFAds.onAdLoadFailed(this@BidMachineInterstitial, bmError.message)
        }

        override fun onAdShowFailed(interstitialAd: InterstitialAd, bmError: BMError) {
            isLoading.set(false)
            isEnabled.set(false)
            loadListenerFAds.onAdShowFailed(this@BidMachineInterstitial, bmError.message)
        }

        override fun onAdImpression(interstitialAd: InterstitialAd) {
            loadTimeMillis.set(SystemClock.elapsedRealtime())
            loadListenerFAds.onAdLoaded(this@BidMachineInterstitial)
        }

        override fun onAdClicked(interstitialAd: InterstitialAd) {
            loadListenerFAds.onAdClicked(this@BidMachineInterstitial)
        }

        override fun onAdExpired(interstitialAd: InterstitialAd) {
            isLoading.set(false)
            bidMachineTimers.cancelAll()
            loadListenerFAds.onAdShown(this@BidMachineInterstitial)
        }

        override fun onAdClosed(interstitialAd: InterstitialAd, finished: Boolean) {
            loadTimeMillis.set(SystemClock.elapsedRealtime())
            isLoading.set(false)
            loadListenerFAds.onAdClosed(this@BidMachineInterstitial)
        }
    }
}
