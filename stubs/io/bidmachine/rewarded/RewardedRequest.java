// Stand-in for the BidMachine SDK (io.bidmachine), which is not served here: plain. A request
// answers through its listener, on the main looper, with a won auction for the format asked for.
package io.bidmachine.rewarded;

import io.bidmachine.AdRequest;
import io.bidmachine.models.AuctionResult;
import io.bidmachine.utils.BMError;

public class RewardedRequest extends AdRequest<RewardedRequest> {
    public interface AdRequestListener {
        void onRequestSuccess(RewardedRequest request, AuctionResult result);
        void onRequestFailed(RewardedRequest request, BMError error);
        void onRequestExpired(RewardedRequest request);
    }

    private AdRequestListener listener;


    private RewardedRequest() { super("rewarded"); }

    @Override
    protected void onAuction(AuctionResult result) {
        if (listener != null) listener.onRequestSuccess(this, result);
    }

    public static class Builder {
        private final RewardedRequest request = new RewardedRequest();

        public Builder setListener(AdRequestListener listener) { request.listener = listener; return this; }
        public RewardedRequest build() { return request; }
    }
}
