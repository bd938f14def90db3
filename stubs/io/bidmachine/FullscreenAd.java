// Stand-in for the BidMachine SDK (io.bidmachine), which is not served here: plain. An ad loads
// through its listener, on the main looper, with a won auction for its format; a shown fullscreen ad
// reports its impression, then its close (a rewarded ad rewards first).
package io.bidmachine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.bidmachine.models.AuctionResult;
import io.bidmachine.utils.BMError;

/** An interstitial or rewarded ad: load answers onAdLoaded; show reports the impression, then the close. */
public abstract class FullscreenAd<A extends FullscreenAd<A, R, L>, R, L extends FullscreenAd.Listener<A>> implements IAd {
    public interface Listener<A extends IAd> extends AdListener<A> {
        void onAdClosed(A ad, boolean finished);
        void onAdShowFailed(A ad, BMError error);
    }

    private final String format;
    protected L listener;
    private AuctionResult auctionResult;

    protected FullscreenAd(Context context, String format) { this.format = format; }

    @SuppressWarnings("unchecked")
    public A setListener(L listener) { this.listener = listener; return (A) this; }

    public AuctionResult getAuctionResult() { return auctionResult; }
    public boolean isLoaded() { return auctionResult != null; }
    public boolean isExpired() { return false; }
    public boolean canShow() { return isLoaded(); }

    @SuppressWarnings("unchecked")
    public A load(R request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            auctionResult = new AuctionResult(format, 0.0);
            if (listener != null) listener.onAdLoaded((A) this);
        });
        return (A) this;
    }

    @SuppressWarnings("unchecked")
    public void show() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            listener.onAdImpression((A) this);
            onShown();
            listener.onAdClosed((A) this, true);
            auctionResult = null;
        });
    }

    /** Between the impression and the close. */
    protected void onShown() { }

    public void destroy() { listener = null; auctionResult = null; }
}
