// Stand-in for the BidMachine SDK (io.bidmachine), which is not served here: plain. An ad loads
// through its listener, on the main looper, with a won auction for its format; a shown fullscreen ad
// reports its impression, then its close (a rewarded ad rewards first).
package io.bidmachine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import io.bidmachine.models.AuctionResult;

/** A banner-like view: load answers onAdLoaded with an auction for its format. */
public abstract class AdView<A extends AdView<A, R, L>, R, L extends AdListener<A>> extends FrameLayout implements IAd {
    private final String format;
    private L listener;
    private AuctionResult auctionResult;

    protected AdView(Context context, String format) {
        super(context);
        this.format = format;
    }

    public void setListener(L listener) { this.listener = listener; }

    public AuctionResult getAuctionResult() { return auctionResult; }

    @SuppressWarnings("unchecked")
    public void load(R request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            auctionResult = new AuctionResult(format, 0.0);
            if (listener != null) listener.onAdLoaded((A) this);
        });
    }

    public void destroy() { listener = null; }
}
