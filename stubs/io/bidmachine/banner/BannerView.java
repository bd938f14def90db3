// Stand-in for the BidMachine SDK (io.bidmachine), which is not served here: plain. An ad loads
// through its listener, on the main looper, with a won auction for its format; a shown fullscreen ad
// reports its impression, then its close (a rewarded ad rewards first).
package io.bidmachine.banner;

import android.content.Context;

import io.bidmachine.AdView;

public class BannerView extends AdView<BannerView, BannerRequest, BannerListener> {
    public BannerView(Context context) { super(context, "banner"); }
}
