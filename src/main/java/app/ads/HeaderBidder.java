package app.ads;

import android.app.Activity;

import com.lanbezo.applovinmax.FAdsAmazonBidding;
import com.lanbezo.applovinmax.FAdsParams;
import com.lanbezo.applovinmax.ResultCallback;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import logging.AppLogger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HeaderBidder {
    /**
     * Stays true until the first bid result arrives; after that startAuction never requests again
     * and answers every caller with null, null, as it does a caller while that first auction runs.
     */
    private static final AtomicBoolean firstAuction = new AtomicBoolean(true);

    @Nullable
    private static ResultCallback callback;

    /**
     * Clears the stored callback after one call, so each stored callback receives at most one
     * result.
     */
    private static void deliverResult(String networkName, Object extraParams) {
        if (callback != null) {
            callback.onResult(networkName, extraParams);
            callback = null;
        }
    }

    public static boolean isFirstAuction() {
        return firstAuction.get();
    }

    /**
     * Starts the banner auction if this is the first auction attempt and none is running.
     * Otherwise the callback is invoked with null values immediately.
     *
     * @param unitId passed on to the banner bid request.
     * @param cb     receives the auction result.
     */
    public static void startAuction(Activity activity, @NotNull FAdsParams unitId, final ResultCallback cb) {
        try {
            if (firstAuction.get() && callback == null) {
                callback = cb;
                createBannerBid(activity, unitId);
            } else {
                AppLogger.log("HeaderBidding: %s %s ", "baner, error startAuction, isFirstAuction : ", firstAuction.get());
                cb.onResult(null, null);
            }
        } catch (Exception e) {
            AppLogger.log("HeaderBidding: %s  %s ", "error startAuction : ", e.getMessage());
        }
    }

    public static boolean isReady() {
        return FAdsAmazonBidding.isBannerLoading();
    }

    private static void createBannerBid(Activity activity, FAdsParams unitId) {
        try {
            FAdsAmazonBidding.loadBanner(activity, new ResultCallback() {
                @Override
                public void onResult(String networkName, Object extraParams) {
                    // Cleared on any result, including a null network, so no later auction starts.
                    firstAuction.set(false);
                    FAdsAmazonBidding.resetBanner();
                    deliverResult(networkName, extraParams);
                }
            }, unitId);
        } catch (Throwable t) {
            // The failure path makes the same FAdsAmazonBidding.resetBanner() call as the success path, then reports an
            // empty network name.
            FAdsAmazonBidding.resetBanner();
            deliverResult("", null);
            AppLogger.log("HeaderBidding: %s %s ", "error createBannerBid : ", t.getMessage());
        }
    }

    /**
     * True only for a non-null, non-empty map that has one of the three keys.
     */
    public static boolean hasAmazonNetwork(@Nullable HashMap<String, HashMap<String, String>> extraParams) {
        return extraParams != null && !extraParams.isEmpty() && (extraParams.containsKey("AmazonAPS") || extraParams.containsKey("amazon")
                || extraParams.containsKey("AMAZON_MARKETPLACE_NETWORK"));
    }

}
