// Stand-in for the BidMachine SDK (io.bidmachine), which is not served here: plain. A request
// answers through its listener, on the main looper, with a won auction for the format asked for.
package io.bidmachine.interstitial;

import io.bidmachine.AdRequest;
import io.bidmachine.models.AuctionResult;
import io.bidmachine.utils.BMError;

public class InterstitialRequest extends AdRequest<InterstitialRequest> {
    public interface AdRequestListener {
        void onRequestSuccess(InterstitialRequest request, AuctionResult result);
        void onRequestFailed(InterstitialRequest request, BMError error);
        void onRequestExpired(InterstitialRequest request);
    }

    private AdRequestListener listener;


    private InterstitialRequest() { super("interstitial"); }

    @Override
    protected void onAuction(AuctionResult result) {
        if (listener != null) listener.onRequestSuccess(this, result);
    }

    public static class Builder {
        private final InterstitialRequest request = new InterstitialRequest();

        public Builder setAdContentType(io.bidmachine.AdContentType type) { return this; }
        public Builder setListener(AdRequestListener listener) { request.listener = listener; return this; }
        public InterstitialRequest build() { return request; }
    }
}
