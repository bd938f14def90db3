/*
 * Wraps a BidMachine banner view as an FAds view ad object. load builds a sized banner request and
 * creates the BannerView with a height in pixels. It then attaches a Listener and starts loading.
 * The Listener passes load success, load failure and clicks to the caller's
 * FAdsAdObjectLoadListener, always with this object. The stored bannerView is the state that
 * canShow, the auction getters and getView read. Until load has stored a view, or after destroy,
 * they return false, null or "bidmachine".
 */
package com.almedex.applovinmax.networks.bidmachine

import android.content.Context
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import com.almedex.applovinmax.trySafety
import io.bidmachine.banner.BannerListener
import io.bidmachine.banner.BannerRequest
import io.bidmachine.banner.BannerSize
import io.bidmachine.banner.BannerView
import io.bidmachine.utils.BMError
import kotlin.math.roundToInt

class BidMachineBannerFAdsViewAdObject(tablet: Boolean) : FAdsViewAdObject() {

    /**
     * Tablets get 728x90 and other devices 320x50. The same size drives both the request and the
     * view height.
     */
    private val bannerSize = if (tablet) BannerSize.Size_728x90 else BannerSize.Size_320x50
    private var bannerView: BannerView? = null

    override fun load(
        context: Context,
        placementId: String?,
        priceFloor: Double?,
        loadListenerFAds: FAdsAdObjectLoadListener<FAdsAdObject>
    ) {
        trySafety {
            val request = BannerRequest.Builder()
                .setSize(bannerSize)
                .setPriceFloorParams(priceFloor?.let { with(BidMachineNetwork) { it.toPriceFloorParams() } })
                .build()
            val bannerView = BannerView(context)
            // Width fills the parent, and the height converts the banner's dp height to pixels;
            // for example, 50 dp at density 2.0 gives 100 px.
            bannerView.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, bannerSize.height.toFloat(),
                    bannerView.resources.displayMetrics
                ).roundToInt()
            )
            // The listener is attached before load, so the callbacks for this request reach the
            // caller.
            bannerView.listener = Listener(loadListenerFAds)
            Log.d("ApplovinMax[F]", "load FAdsAdObjectLoadListener: $request$priceFloor")
            bannerView.load(request)
            // The view is stored only after load has started; if an earlier step throws, this
            // assignment is skipped.
            this.bannerView = bannerView
        }
    }

    override fun destroy() {
        trySafety {
            Log.d("ApplovinMax[F]", "destroy:")
            // The listener is cleared first, so the destroyed view forwards no more events to the
            // caller.
            bannerView?.listener = null
            bannerView?.destroy()
            bannerView = null
        }
    }

    override fun canShow(): Boolean = bannerView?.canShow() ?: false

    override fun getPriceCPM(): Double? = bannerView?.auctionResult?.price

    /**
     * Falls back to "bidmachine" when there is no view or no auction result yet.
     */
    override fun getNetwork(): String = bannerView?.auctionResult?.networkKey ?: "bidmachine"
    override fun getCreativeId(): String? = bannerView?.auctionResult?.creativeId
    override fun getView(): View? = bannerView

    override fun getLineItemLatency(): Long = TODO("Not yet implemented")

    override fun isLoading(): Boolean = TODO("Not yet implemented")

    override fun isShowCalled(): Boolean = TODO("Not yet implemented")

    override fun isShowCalled(isInvoked: Boolean) {
        TODO("Not yet implemented")
    }

    /**
     * Adapts banner callbacks to the caller's listener, passing the outer object instead of the
     * BannerView.
     */
    private inner class Listener(
        private val loadListenerFAds: FAdsAdObjectLoadListener<FAdsAdObject>
    ) : BannerListener {

        override fun onAdLoaded(bannerView: BannerView) {
            Log.d("ApplovinMax[F]", "onAdLoaded:")
            loadListenerFAds.onLoaded(objectFAds = this@BidMachineBannerFAdsViewAdObject)
        }

        override fun onAdLoadFailed(bannerView: BannerView, bmError: BMError) {
            Log.d("ApplovinMax[F]", "onAdLoadFailed:")
            loadListenerFAds.onFailToLoad(
                objectFAds = this@BidMachineBannerFAdsViewAdObject,
                message = bmError.message
            )
        }

        override fun onAdShown(bannerView: BannerView) {
            TODO("Not yet implemented")
        }

        override fun onAdImpression(bannerView: BannerView) {
            TODO("Not yet implemented")
        }

        override fun onAdClicked(bannerView: BannerView) {
            loadListenerFAds.onAdClicked(objectFAds = this@BidMachineBannerFAdsViewAdObject)
        }

        override fun onAdExpired(bannerView: BannerView) {
            TODO("Not yet implemented")
        }

    }
}
