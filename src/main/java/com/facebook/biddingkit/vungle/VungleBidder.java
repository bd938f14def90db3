/*
 * Builds a bidder that joins an auction by supplying a JSON payload rather than a bid of its own.
 * App, placement, token, publisher, ad format, timeout, COPPA and test-mode data sit in the nested
 * Builder. The bidder keeps a reference to that Builder and reads from it when asked for a
 * payload. Each getPayload call first writes the auction id into the Builder, then hands the
 * Builder and the current time to VungleBidderPayloadBuilder.
 */
package com.facebook.biddingkit.vungle;

import androidx.annotation.Nullable;

import com.facebook.biddingkit.bidders.Bidder;
import com.facebook.biddingkit.bidders.InternalAuctionBidderWithNotifier;
import com.facebook.biddingkit.bridge.BiddingKit;
import com.facebook.biddingkit.gen.Bid;
import com.facebook.biddingkit.gen.VungleAdFormat;
import com.facebook.biddingkit.utils.Utils;
import com.facebook.biddingkit.waterfall.Waterfall;
import com.facebook.biddingkit.waterfall.WaterfallEntry;

import org.json.JSONObject;

public class VungleBidder implements InternalAuctionBidderWithNotifier {
    public static String NAME = "VUNGLE_BIDDER";
    /**
     * The Builder itself is held, not a copy, so setter calls made on it after build() are seen by
     * this bidder, and getPayload writes back into it.
     */
    protected final VungleBidder.Builder mBidderData;

    public VungleBidder(VungleBidder.Builder builder) {
        mBidderData = builder;
    }

    @Override
    public String getBidderName() {
        return NAME;
    }

    @Nullable
    @Override
    public Bid requestBid(String auctionId) {
        // No bid is produced here; this bidder takes part only through the payload returned by
        // getPayload.
        return null;
    }

    @Override
    @Nullable
    public JSONObject getPayload(String auctionId) {
        // The auction id is stored before the payload is built so the payload builder reads this
        // auction's id. A later call overwrites it on the shared Builder.
        long timestamp = System.currentTimeMillis();
        mBidderData.setAuctionId(auctionId);
        return VungleBidderPayloadBuilder.getPayload(mBidderData, timestamp);
    }

    @Override
    public void notifyBidderWinner(String auctionId, @Nullable Waterfall waterfall, String winnerName) {

    }

    @Override
    public void notifyDisplayWinner(String auctionId, @Nullable WaterfallEntry waterfallEntry, String winnerName) {

    }

    public static class Builder {
        /**
         * Every Builder returns this same fixed value from getImpressionId.
         */
        protected static final String IMPRESSION_ID = "Vungle Ad Impression";

        private String mAuctionId;
        private String mAppId;
        private String mAppName;
        private String mPlacementId;
        private String mBidToken;
        private String mPublisherId;
        private VungleAdFormat mAdFormat;
        /**
         * The global timeout is read once, when the Builder is created, so later global changes do
         * not reach it; setTimeoutMs overrides it.
         */
        private int mTimeoutMs = BiddingKit.getGlobalTimeoutMs();
        private boolean mCoppa;
        private boolean mTestMode;

        public Builder(String appId, String appName, String placementId, VungleAdFormat adFormat, String bidToken, String publisherId) {
            mAppId = appId;
            mAppName = appName;
            mPlacementId = placementId;
            mAdFormat = adFormat;
            mBidToken = bidToken;
            mPublisherId = publisherId;
        }

        public VungleBidder.Builder setAuctionId(String auctionId) {
            mAuctionId = auctionId;
            return this;
        }

        public VungleBidder.Builder setTestMode(boolean isTestMode) {
            mTestMode = isTestMode;
            return this;
        }

        public VungleBidder.Builder setCoppa(boolean isCoppa) {
            mCoppa = isCoppa;
            return this;
        }

        public VungleBidder.Builder setTimeoutMs(int timeoutMs) {
            mTimeoutMs = timeoutMs;
            return this;
        }

        /**
         * Each call returns a new bidder that shares this same Builder instance.
         */
        public Bidder build() {
            return new VungleBidder(this);
        }

        protected String getAuctionId() {
            return mAuctionId;
        }

        protected String getAppId() {
            return mAppId;
        }

        protected String getAppName() {
            return mAppName;
        }

        protected String getPlacementId() {
            return mPlacementId;
        }

        protected String getToken() {
            return mBidToken;
        }

        protected String getImpressionId() {
            return IMPRESSION_ID;
        }

        protected String getPublisherId() {
            return mPublisherId;
        }

        @Nullable
        protected VungleAdFormat getAdFormat() {
            return mAdFormat;
        }

        protected int getTimeoutMs() {
            return mTimeoutMs;
        }

        protected boolean getTestMode() {
            return mTestMode;
        }

        protected boolean getCoppa() {
            return mCoppa;
        }

        protected boolean getLmt() {
            // Looked up from the app context on every call rather than stored, so it follows the
            // current device setting.
            return Utils.getLimitAdTrackingEnabled(BiddingKit.getAppContext());
        }
    }
}
