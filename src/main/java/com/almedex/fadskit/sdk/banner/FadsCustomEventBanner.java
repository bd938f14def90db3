package com.almedex.fadskit.sdk.banner;

import android.view.View;

import androidx.annotation.NonNull;

import com.almedex.fadskit.sdk.logs.LogMessages;
import com.almedex.fadskit.sdk.models.BiddingDataModel;

import java.util.Map;

/**
 * An abstraction of the network SDK's banner ad implementation.
 */

public abstract class FadsCustomEventBanner {
    /**
     * Outcome of a bidding request. The adapter reports both the result and the error as a BIDDING
     * state.
     */
    public interface CustomBiddingListener {
        void onBiddingLoaded(BiddingDataModel biddingDataModel);

        /**
         * The adapter only logs uid; it is never passed on to observers.
         */
        void onBiddingError(LogMessages code, String uid);
    }

    /**
     * Networks report through this. The adapter ignores repeated load, failure and bidding
     * callbacks until the next loadAd.
     */
    public interface CustomEventBannerListener extends CustomBiddingListener {
        void onBannerLoaded();

        /**
         * The adapter drops a failure that arrives after a successful load of the same request.
         */
        void onBannerFailed(LogMessages logMessages);

        void onBannerClicked();

        void onBannerExpanded();

        void onBannerCollapsed();
    }

    /**
     * Get the banner view.
     */
    protected abstract View bannerView();

    /**
     * Get the creative id.
     */
    protected abstract String getCreativeId();

    /**
     * Get the revenue.
     */
    protected abstract String revenue();

    /**
     * Get the liid (line item id).
     */
    protected abstract int getLiid();

    /**
     * Get the banner bidding data model.
     */
    protected BiddingDataModel biddingDataModel() {
        // Null means the network takes no part in bidding. The adapter passes this value on
        // unchanged.
        return null;
    }

    /**
     * Load banner.
     *
     * @param customEventBannerListener - listener for banner
     * @param localExtras               - local extras
     * @param serverExtras              - server extras
     * @throws Exception - exception for loading
     */
    protected abstract void loadBanner(@NonNull final CustomEventBannerListener customEventBannerListener,
                                       @NonNull final Map<String, Object> localExtras,
                                       @NonNull final Map<String, String> serverExtras) throws Exception;

    /**
     * Load biding.
     *
     * @param customEventBannerListener listener for bidding.
     * @param localExtras               - local extras
     * @param serverExtras              - server extras
     * @throws Exception - Exception for loading.
     */
    protected void loadBidding(@NonNull final CustomEventBannerListener customEventBannerListener,
                               @NonNull final Map<String, Object> localExtras,
                               @NonNull final Map<String, String> serverExtras) throws Exception {

    }

    /**
     * Invalidate the network ad.
     * Clear and invalidate any references to avoid memory leaks.
     */
    protected abstract void onInvalidate();

    /**
     * Invalidate bidding data.
     * Clear and invalidate any references to avoid memory leaks.
     */
    protected void onInvalidateBidding() {
        // invalidate bidding.
    }

    /**
     * Bidder loss.
     */
    protected void notifyBidderLoss() {
    }

    /**
     * Bidder win.
     */
    protected void notifyBidderWin(BiddingDataModel biddingDataModel) {
    }
}
