/*
 * Plugs the UnifiedNativeAdMapper type into EventParams; the auction result handler is typed to
 * that mapper, and the constructor forwards all three arguments to the base class unchanged.
 */
package app.nativead.mediation

import ads.core.BidMachineUnifiedNativeAdMapper
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper
import solmevel.AuctionResultHandler
import io.bidmachine.nativead.NativeAd
import io.bidmachine.nativead.view.NativeMediaView

class UnifiedNativeAdLoader(
    tag: String,
    loadCallback: MediationAdLoadCallback<*, *>,
    auctionResultHandler: AuctionResultHandler<Any, UnifiedNativeAdMapper>
) : EventParams(tag, loadCallback, auctionResultHandler) {

    /**
     * Returns a fresh BidMachineUnifiedNativeAdMapper built from the given ad and media view;
     * nothing is cached between calls.
     */
    override fun createAdMapper(nativeAd: NativeAd, mediaView: NativeMediaView): UnifiedNativeAdMapper {
        return BidMachineUnifiedNativeAdMapper(nativeAd, mediaView)
    }

}
