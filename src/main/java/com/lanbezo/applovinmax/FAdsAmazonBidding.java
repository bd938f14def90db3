/*
 * Runs Amazon bid requests for the banner, interstitial and rewarded slots and hands each result
 * to a per-format ResultCallback. applyAmazonParams first copies slot UUIDs, the app key and the
 * test and dynamic flags from the parsed request maps into params.fAdsInterface. The request
 * methods then read those values, initialize AdRegistration when needed, and start a DTBAdRequest
 * tied to the MAX network. Each format keeps a static listener and an AtomicBoolean loading flag,
 * and results are posted through ExecutorHolder, so listeners are called on that executor. The
 * reset methods clear a format's listener and flag.
 */
package com.lanbezo.applovinmax;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdNetwork;
import com.amazon.device.ads.DTBAdNetworkInfo;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.MRAIDPolicy;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.sdk.AppLovinSdkUtils;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.Nullable;

import logging.AppLogger;

public final class FAdsAmazonBidding {
    /**
     * A single network-info object is shared by every DTBAdRequest built here and marks each bid
     * as one for MAX mediation.
     */
    private static final DTBAdNetworkInfo amazonNetworkInfo = new DTBAdNetworkInfo(DTBAdNetwork.MAX);

    /**
     * Each flag is true while a request for its format is in flight. Until the flag is cleared, a
     * further request for the same format is skipped and only logged.
     */
    private static final AtomicBoolean bannerLoading = new AtomicBoolean(false);
    private static final AtomicBoolean interstitialLoading = new AtomicBoolean(false);
    private static final AtomicBoolean rewardedLoading = new AtomicBoolean(false);

    /**
     * Holds the most recent banner callback, because every loadBanner call replaces it. A result
     * from an earlier request therefore reaches whoever asked last.
     */
    @Nullable
    private static ResultCallback bannerListener = null;

    @Nullable
    private static ResultCallback interstitialListener = null;

    @Nullable
    private static ResultCallback rewardedListener = null;

    public static boolean isBannerLoading() {
        return bannerLoading.get();
    }

    /**
     * Drops the listener so queued posts find nothing to call. It also clears the flag, so the
     * next loadBanner sends a new request even if one is still outstanding.
     */
    public static void resetBanner() {
        bannerListener = null;
        bannerLoading.set(false);
    }

    public static void resetInterstitial() {
        interstitialListener = null;
        interstitialLoading.set(false);
    }

    public static void resetRewarded() {
        rewardedListener = null;
        rewardedLoading.set(false);
    }

    /**
     * The listener is read when the task runs, not when it is queued, so a reset in between
     * suppresses the call. A null event with null data is how callers report that no request was
     * made.
     */
    private static void postBannerEvent(final String event, final Object data) {
        ExecutorHolder.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ResultCallback listener = bannerListener;
                if (listener != null) {
                    listener.onResult(event, data);
                }
            }
        });
    }

    /**
     * Same pattern as postBannerEvent, but for the interstitial listener.
     */
    private static void postInterstitialEvent(final String event, final Object data) {
        ExecutorHolder.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ResultCallback listener = interstitialListener;
                if (listener != null) {
                    listener.onResult(event, data);
                }
            }
        });
    }

    /**
     * The listener lookup and the null check live in notifyRewardedListener.
     */
    private static void postRewardedEvent(final String event, final Object data) {
        ExecutorHolder.getInstance().execute(() -> notifyRewardedListener(event, data));
    }

    /**
     * Returns false instead of throwing when the SDK call fails or its classes are missing at
     * runtime, so callers fall through to initializeAmazonSdk.
     */
    private static boolean isAmazonInitialized() {
        boolean isInitialized = false;
        try {
            isInitialized = AdRegistration.isInitialized();
        } catch (NoClassDefFoundError noClassDef) {
            AppLogger.log("Amazon isAdRegistrationInitialized NoClassDefFoundError onError: %s", noClassDef.getLocalizedMessage());
        } catch (Exception parseError) {
            AppLogger.log("Amazon  isAdRegistrationInitialized onError: %s", parseError.getLocalizedMessage());
        }

        return isInitialized;
    }

    /**
     * The callback is stored first so that the empty-slot path can still report to it. With no
     * interstitial slot UUID, a null event is posted and the SDK is not touched. Errors thrown
     * while starting a request are logged, and no event is posted for them.
     */
    static void requestInterstitial(Activity context, ResultCallback resultCallback, FAdsParams params) {
        interstitialListener = resultCallback;

        if (TextUtils.isEmpty(params.fAdsInterface.getInterstitialSlotUuid())) {
            postInterstitialEvent(null, null);
        } else {
            try {
                if (!isAmazonInitialized()) {
                    initializeAmazonSdk(context, params);
                }

                if (!interstitialLoading.get()) {
                    loadInterstitialAd(params);
                } else {
                    AppLogger.log("Interstitial amazon is loading...");
                }
            } catch (NoClassDefFoundError noClassDef) {
                AppLogger.log("Amazon Interstitial NoClassDefFoundError onError: %s ", noClassDef.getLocalizedMessage());

            } catch (Exception parseError) {
                AppLogger.log("Amazon Interstitial onError: %s", parseError.getLocalizedMessage());

            }
        }
    }

    /**
     * Same flow as requestInterstitial, but keyed on the rewarded slot UUID and rewardedLoading.
     */
    static void requestRewarded(Activity context, ResultCallback resultCallback, FAdsParams params) {
        rewardedListener = resultCallback;

        if (TextUtils.isEmpty(params.fAdsInterface.getRewardedSlotUuid())) {
            postRewardedEvent(null, null);
        } else {
            try {
                if (!isAmazonInitialized()) {
                    initializeAmazonSdk(context, params);
                }

                if (!rewardedLoading.get()) {
                    loadRewardedAd(params);
                } else {
                    AppLogger.log("Rewarded amazon is loading...");
                }
            } catch (NoClassDefFoundError noClassDef) {
                AppLogger.log("Amazon Rewarded NoClassDefFoundError onError: %s", noClassDef.getLocalizedMessage());
            } catch (Exception parseError) {
                AppLogger.log("Amazon Rewarded onError: %s", parseError.getLocalizedMessage());
            }
        }
    }

    /**
     * Reads the static field into a local once, so the null check and the call see the same
     * listener.
     */
    private static void notifyRewardedListener(String event, Object data) {
        ResultCallback listener = rewardedListener;
        if (listener != null) {
            listener.onResult(event, data);
        }
    }

    /**
     * Reads the "amazon" entry of three maps. The banner long-request map supplies the banner
     * slot, the interstitial map supplies the interstitial slot, and the interstitial waterfall
     * map supplies the rewarded slot. Because the method is static synchronized, concurrent calls
     * cannot interleave their writes to fAdsInterface.
     */
    static synchronized void applyAmazonParams(FAdsParams params) {
        try {
            HashMap<String, String> bannerParams = new HashMap<>();
            HashMap<String, String> interstitialParams = new HashMap<>();

            // The last configured format supplies the shared app key and test flag
            if (params.getBannerLongRequestMap().containsKey("amazon")) {
                bannerParams = params.getBannerLongRequestMap().get("amazon");
                params.fAdsInterface.setBannerSlotUuid(getSlotUuid(params.getBannerLongRequestMap()));
            }

            if (params.getInterstitialMap().containsKey("amazon")) {
                bannerParams = params.getInterstitialMap().get("amazon");
                // The interstitial entry is also kept apart from the others, because the isStatic
                // flag below is read from it alone.
                interstitialParams = params.getInterstitialMap().get("amazon");
                params.fAdsInterface.setInterstitialSlotUuid(getSlotUuid(params.getInterstitialMap()));
            }

            if (params.getInterstitialWaterfallMap().containsKey("amazon")) {
                bannerParams = params.getInterstitialWaterfallMap().get("amazon");
                params.fAdsInterface.setRewardedSlotUuid(getSlotUuid(params.getInterstitialWaterfallMap()));
            }

            // Null when the chosen map maps "amazon" to null. In that case no app key, test flag
            // or dynamic flag is written.
            if (bannerParams != null) {
                if (bannerParams.containsKey("appKey")) {
                    params.fAdsInterface.setAppKey(bannerParams.get("appKey"));
                }

                if (bannerParams.containsKey("isTest")) {
                    String amazonIsTest = bannerParams.get("isTest");
                    // Parsed as an integer, and only 1 enables test mode, so "1" gives true and
                    // "0" gives false. A non-numeric value throws NumberFormatException, which the
                    // catch below handles, so the dynamic flag is then left unset.
                    params.fAdsInterface.setTestMode(Integer.parseInt(amazonIsTest) == 1);
                } else {
                    params.fAdsInterface.setTestMode(false);
                }

                if (interstitialParams != null) {
                    if (interstitialParams.containsKey("isStatic")) {
                        String bannerIsStatic = interstitialParams.get("isStatic");
                        // The sense is inverted: "0" means dynamic (true), while "1", any other
                        // number, or a missing key means not dynamic.
                        params.fAdsInterface.setDynamic(Integer.parseInt(bannerIsStatic) == 0);
                    } else {
                        params.fAdsInterface.setDynamic(false);
                    }
                }
            }
        } catch (Throwable parseError) {
            // A failure stops the method where it occurred, and any values already written to
            // fAdsInterface are kept.
            AppLogger.log("Amazon  initializeAmazonParams onError: %s", parseError.getLocalizedMessage());
        }
    }

    /**
     * The flag is set before the request is built. Both SDK callbacks post their result first and
     * only then clear the flag.
     */
    private static void loadInterstitialAd(final FAdsParams params) {
        AppLogger.log("interstitial amazon try to loadAd.");
        interstitialLoading.set(true);

        final DTBAdRequest interstitialLoader = new DTBAdRequest(amazonNetworkInfo);

        // Video interstitials use a fixed 320x480 video size. Others use the SDK interstitial
        // size, which carries only the slot UUID.
        if (params.fAdsInterface.isVideo()) {
            interstitialLoader.setSizes(new DTBAdSize.DTBVideo(320, 480, params.fAdsInterface.getInterstitialSlotUuid()));
        } else {
            interstitialLoader.setSizes(new DTBAdSize.DTBInterstitialAdSize(params.fAdsInterface.getInterstitialSlotUuid()));
        }

        interstitialLoader.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(@NonNull AdError adError) {

                AppLogger.log("interstitial amazon request onFailure: %s", adError.getMessage());
                postInterstitialEvent("amazon_ad_error", adError);
                interstitialLoading.set(false);
            }

            @Override
            public void onSuccess(@NonNull DTBAdResponse dtbAdResponse) {
                logAmazonResponse("interstitial", dtbAdResponse, params);
                postInterstitialEvent("amazon_ad_response", dtbAdResponse);
                interstitialLoading.set(false);
            }
        });
    }

    /**
     * Always requests a 320x480 video size for the rewarded slot, and posts either the error or
     * the response to the rewarded listener.
     */
    private static void loadRewardedAd(final FAdsParams params) {
        AppLogger.log("rewarded amazon try to loadAd.");
        rewardedLoading.set(true);

        final DTBAdRequest rewardedLoader = new DTBAdRequest(amazonNetworkInfo);
        rewardedLoader.setSizes(new DTBAdSize.DTBVideo(320, 480, params.fAdsInterface.getRewardedSlotUuid()));

        rewardedLoader.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(@NonNull AdError adError) {
                AppLogger.log("rewarded amazon request onFailure: %s", adError.getMessage());
                postRewardedEvent("amazon_ad_error", adError);
            }

            @Override
            public void onSuccess(@NonNull DTBAdResponse dtbAdResponse) {
                logAmazonResponse("rewarded", dtbAdResponse, params);
                postRewardedEvent("amazon_ad_response", dtbAdResponse);
            }
        });
    }

    /**
     * Logs the rendering map only when params.isLogged() is true, and ignores a null response or
     * null params. Anything thrown while reading the response is logged, so logging cannot break
     * the success path.
     */
    private static void logAmazonResponse(@NonNull String type, @NonNull DTBAdResponse dtbAdResponse, FAdsParams params) {
        try {
            if (dtbAdResponse == null || params == null || !params.isLogged()) {
                return;
            }

            AppLogger.log("amazon request onSuccess: %s %s ", type, dtbAdResponse.getRenderingMap());
        } catch (Throwable parseError) {
            AppLogger.log("Amazon  printAmazonData onError: %s", parseError.getLocalizedMessage());
        }
    }

    /**
     * Returns "" when there is no "amazon" key or it maps to null. Returns null when the entry has
     * no "slotUUID". The request methods' TextUtils.isEmpty check treats both results as an empty
     * slot.
     */
    private static String getSlotUuid(HashMap<String, HashMap<String, String>> params) {
        String bannerSlotUUID = "";
        if (params.containsKey("amazon")) {
            HashMap<String, String> amazonParams = params.get("amazon");
            if (amazonParams != null) {
                bannerSlotUUID = amazonParams.get("slotUUID");
            }
        }
        return bannerSlotUUID;
    }

    /**
     * Registers the app key, then enables MRAID versions 1.0 to 3.0 under a custom policy. SDK
     * logging follows params.isLogged(), and testing follows the test flag. With an empty app key
     * nothing is registered and the method only logs.
     */
    static void initializeAmazonSdk(Activity context, FAdsParams params) {
        try {
            if (!TextUtils.isEmpty(params.fAdsInterface.getAppKey())) {
                AdRegistration.getInstance(params.fAdsInterface.getAppKey(), context);
                AdRegistration.setMRAIDSupportedVersions(new String[]{"1.0", "2.0", "3.0"});
                AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM);
                AdRegistration.enableLogging(params.isLogged());
                AdRegistration.enableTesting(params.fAdsInterface.isTestMode());

                AppLogger.log("Amazon initializeAmazon isConsentStatusUnknown: %s", AdRegistration.isConsentStatusUnknown());
            } else {
                AppLogger.log("Amazon initializeAmazon is empty: appKey");
            }
        } catch (NoClassDefFoundError noClassDef) {
            AppLogger.log("Amazon Banner NoClassDefFoundError onError: %s", noClassDef.getLocalizedMessage());
        } catch (Exception parseError) {
            AppLogger.log("Amazon  Banner onError: %s", parseError.getLocalizedMessage());
        }
    }

    /**
     * Same shape as requestInterstitial, except that the bid size depends on the device and the
     * SDK calls are not inside a try here.
     */
    public static void loadBanner(Activity context, ResultCallback resultCallback, FAdsParams params) {
        bannerListener = resultCallback;

        if (TextUtils.isEmpty(params.fAdsInterface.getBannerSlotUuid())) {
            AppLogger.log("banner amazon request failed - amazonBannerSlotUUID is empty");
            postBannerEvent(null, null);
        } else {
            if (!isAmazonInitialized()) {
                initializeAmazonSdk(context, params);
            }

            if (!bannerLoading.get()) {
                // The flag is set before the request is built, so a second call arriving meanwhile
                // takes the "is loading" branch.
                bannerLoading.set(true);

                String slotUuid = params.fAdsInterface.getBannerSlotUuid();
                // Tablets bid with the MAX leaderboard dimensions and other devices with the MAX
                // banner dimensions. The DTBAdSize copies whichever width and height is chosen.
                AppLovinSdkUtils.Size adSize = AppLovinSdkUtils.isTablet(context) ? MaxAdFormat.LEADER.getSize() : MaxAdFormat.BANNER.getSize();
                final DTBAdSize amazonDTBAdSize = new DTBAdSize(adSize.getWidth(), adSize.getHeight(), slotUuid);

                DTBAdRequest request = new DTBAdRequest(amazonNetworkInfo);
                request.setSizes(amazonDTBAdSize);
                AppLogger.log("banner amazon DTBAdSize: %s", amazonDTBAdSize.toString());
                AppLogger.log("banner amazon try to loadAd");

                request.loadAd(new DTBAdCallback() {
                    @Override
                    public void onFailure(@NonNull AdError adError) {
                        AppLogger.log("banner amazon request onFailure: %s", adError.getMessage());
                        // The result is posted before the flag is cleared, so the listener task is
                        // already queued when another banner load can start.
                        postBannerEvent("amazon_ad_error", adError);
                        bannerLoading.set(false);
                    }

                    @Override
                    public void onSuccess(@NonNull DTBAdResponse adResponse) {
                        logAmazonResponse("banner", adResponse, params);
                        postBannerEvent("amazon_ad_response", adResponse);
                        bannerLoading.set(false);
                    }
                });
            } else {
                AppLogger.log("banner amazon is loading...");
            }
        }
    }
}
