// Stand-in for the BidMachine SDK (io.bidmachine), which is not served here: plain. A request
// answers through its listener, on the main looper, with a won auction for the format asked for.
package io.bidmachine.banner;

import io.bidmachine.AdRequest;
import io.bidmachine.models.AuctionResult;
import io.bidmachine.utils.BMError;

public class BannerRequest extends AdRequest<BannerRequest> {
    public interface AdRequestListener {
        void onRequestSuccess(BannerRequest request, AuctionResult result);
        void onRequestFailed(BannerRequest request, BMError error);
        void onRequestExpired(BannerRequest request);
    }

    private AdRequestListener listener;
    private BannerSize size = BannerSize.Size_320x50;

    private BannerRequest() { super("banner"); }

    @Override
    protected void onAuction(AuctionResult result) {
        if (listener != null) listener.onRequestSuccess(this, result);
    }

    public static class Builder {
        private final BannerRequest request = new BannerRequest();

        public Builder setSize(BannerSize size) { request.size = size; return this; }
        public Builder setListener(AdRequestListener listener) { request.listener = listener; return this; }
        public BannerRequest build() { return request; }
    }
}
