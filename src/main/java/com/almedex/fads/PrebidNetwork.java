/*
 * Runs a header-bidding demand request for a banner ad unit and hands the resulting keywords
 * string to a caller-supplied callback. All state is static and shared. A generation counter marks
 * the newest load so that older completions are ignored, and a flag reports whether that load is
 * still pending. The last delivered keyword map is kept for getBundleCustomTargeting, and
 * resetLoading drops the callback.
 */
package com.almedex.fads;

import com.almedex.prebidsdk.BannerAdUnit;
import com.almedex.prebidsdk.BannerBaseAdUnit;
import com.almedex.prebidsdk.OnCompleteListener;
import com.almedex.prebidsdk.ResultCode;
import com.almedex.prebidsdk.Signals;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

final class PrebidNetwork {
    /**
     * Holds the keywords from the newest completed load. It is returned as is, so callers see
     * later updates to it.
     */
    private static final Map<String, String> keywordsMap = new HashMap<>();
    private static final AtomicBoolean isPrebidBannerLoading = new AtomicBoolean(false);
    private static final AtomicInteger loadGeneration = new AtomicInteger(0);
    /**
     * Only one callback is held for all loads. A newer load replaces it, so an earlier fetch that
     * completes later delivers nothing.
     */
    private static FunctionBiddingCallback globalFunctionCallback = null;

    protected PrebidNetwork() {
    }

    public static Map<String, String> getBundleCustomTargeting() {
        return keywordsMap;
    }

    public static boolean getIsPrebidBannerLoading() {
        return isPrebidBannerLoading.get();
    }

    public static void load(String adUnit, int width, int height, FunctionBiddingCallback functionCallback) {
        globalFunctionCallback = functionCallback;
        // Each call takes a higher number, and only a completion whose number still matches
        // changes shared state. Example: if load 2 starts before load 1 completes, load 1 returns
        // early.
        final int generation = loadGeneration.incrementAndGet();
        BannerAdUnit adUnitPrebid = new BannerAdUnit(adUnit, width, height);
        BannerBaseAdUnit.Parameters parameters = new BannerBaseAdUnit.Parameters();

        parameters.setApi(Arrays.asList(Signals.Api.VPAID_1, Signals.Api.VPAID_2, Signals.Api.MRAID_1,
                Signals.Api.ORMMA, Signals.Api.MRAID_2, Signals.Api.MRAID_3, Signals.Api.OMID_1));
        adUnitPrebid.setParameters(parameters);

        // Each request gets its own map filled by fetchDemand, so an older request cannot write
        // into newer keywords.
        final Map keywordsMap = new HashMap<>();
        isPrebidBannerLoading.set(true);
        adUnitPrebid.fetchDemand(keywordsMap, null, false, new OnCompleteListener() {

            @Override
            public void onComplete(ResultCode resultCode) {
                try {
                    FAdsUtils.writeLogs("HeaderBidding: createBannerBid ResultCode: " + resultCode + "\n " + keywordsMap);
                    if (generation != loadGeneration.get()) {
                        return;
                    }
                    isPrebidBannerLoading.set(false);
                    String keywordsResponse = HeaderBiddingUtils.handleMoPubKeywordsUpdate(keywordsMap);
                    // Replaces the stored keywords rather than merging them.
                    PrebidNetwork.keywordsMap.clear();
                    PrebidNetwork.keywordsMap.putAll(keywordsMap);
                    if (globalFunctionCallback != null) {
                        globalFunctionCallback.invoke(keywordsResponse);
                    }
                } catch (Exception e) {
                    // The loading flag is cleared on the error path too for the latest load. The
                    // callback is not invoked if the exception comes before it.
                    if (generation == loadGeneration.get()) {
                        isPrebidBannerLoading.set(false);
                    }
                    FAdsUtils.writeLogs("HeaderBidding: error PublisherAdRequest : " + resultCode + "\n " + e.getMessage());
                }
            }
        });
    }

    /**
     * Clears only the callback. The generation stays the same, so a pending completion still
     * updates the keywords and the flag but calls nothing.
     */
    public static void resetLoading() {
        globalFunctionCallback = null;
    }
}
