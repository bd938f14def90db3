/*
 * Plugs the plain NativeAdMapper type into EventParams; every constructor argument goes to the
 * base class unchanged, and only the mapper construction is specialised here.
 */
package app.nativead.mediation

import ads.core.BidMachineNativeAdMapper
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.NativeAdMapper
import solmevel.AuctionResultHandler
import io.bidmachine.nativead.NativeAd
import io.bidmachine.nativead.view.NativeMediaView

class NativeAdMapperLoader(
    tag: String,
    loadCallback: MediationAdLoadCallback<*, *>,
    auctionResultHandler: AuctionResultHandler<Any, NativeAdMapper>
): EventParams(tag, loadCallback, auctionResultHandler) {

    /**
     * Builds a new mapper on each call, wrapping the given ad and its media view together.
     */
    override fun createAdMapper(nativeAd: NativeAd, mediaView: NativeMediaView): NativeAdMapper {
        return BidMachineNativeAdMapper(nativeAd, mediaView)
    }

}
