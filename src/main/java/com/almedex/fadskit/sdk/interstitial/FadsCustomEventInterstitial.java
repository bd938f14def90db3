/*
 * Defines the contract an interstitial ad adapter implements: load, show, invalidate, readiness,
 * creative id and revenue. Outcomes go to the listener handed to loadInterstitial, which also
 * receives bidding events, so one object sees the whole ad lifecycle. The bidding hooks, lifecycle
 * listener and bidding data have defaults that do nothing or return null, so only adapters that
 * bid need to override them.
 */
package com.almedex.fadskit.sdk.interstitial;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.almedex.fadskit.sdk.common.system.FadsKitLifecycleListener;
import com.almedex.fadskit.sdk.logs.LogMessages;
import com.almedex.fadskit.sdk.models.BiddingDataModel;

import java.util.Map;

public abstract class FadsCustomEventInterstitial {

    /**
     * Does nothing by default; a bidding adapter overrides it and reports the result through
     * onBiddingLoaded or onBiddingError on the same listener.
     */
    protected void loadBidding(@NonNull FadsCustomEventInterstitialListener customEventInterstitialListener,
                               @NonNull Map<String, Object> localExtras,
                               @NonNull Map<String, String> serverExtras) throws Exception {
    }

    /**
     * Results are reported through the listener's callbacks, not by returning; the method may also
     * throw.
     */
    protected abstract void loadInterstitial(@NonNull Context context,
                                             @NonNull FadsCustomEventInterstitialListener customEventInterstitialListener,
                                             @NonNull Map<String, Object> localExtras,
                                             @NonNull Map<String, String> serverExtras) throws Exception;

    protected abstract void showInterstitial() throws Exception;

    protected abstract void onInvalidate() throws Exception;

    protected abstract boolean isReady();

    protected abstract String getCreativeId();

    protected abstract String getRevenue();

    /**
     * These three bidding hooks are no-ops unless a subclass overrides them.
     */
    protected void notifyBidderWin(BiddingDataModel model) {
    }

    protected void notifyBidderLoss() {
    }

    protected void onInvalidateBidding() {
    }

    /**
     * Null means the adapter needs no lifecycle callbacks.
     */
    @Nullable
    protected FadsKitLifecycleListener getLifecycleListener() {
        return null;
    }

    /**
     * Null means the adapter has no bid data to report.
     */
    @Nullable
    protected BiddingDataModel biddingDataModel() {
        return null;
    }

    public interface CustomBiddingListener {

        void onBiddingLoaded(BiddingDataModel model);

        void onBiddingError(LogMessages message, String creativeId);
    }

    /**
     * Extends the bidding listener, so any implementation must also handle onBiddingLoaded and
     * onBiddingError.
     */
    public interface FadsCustomEventInterstitialListener extends CustomBiddingListener {

        void onInterstitialLoaded();

        void onInterstitialFailed(LogMessages errorCode);

        void onInterstitialShown();

        void onInterstitialClicked();

        void onLeaveApplication();

        void onInterstitialDismissed();

        void onInterstitialExpired();

        void onInterstitialImpression();
    }
}
