/*
 * Adapts an Audience Network interstitial to the kit's custom-event interstitial contract.
 * loadInterstitial initializes the SDK on this instance's first call, builds an InterstitialAd for
 * the placement id in the server extras and loads it, adding a bid payload when localExtras
 * carries a BiddingDataModel that has one. The SDK then calls back into this class through
 * InterstitialAdExtendedListener, and those callbacks log and forward to the stored listener, with
 * onError turning the SDK error code into a LogMessages value. loadBidding starts a bidder-token
 * refresh, and the win and loss notifiers act on the kept bidding model. onInvalidate destroys the
 * ad and drops the listener, so later callbacks reach nobody.
 */
package com.almedex.fadskit.sdk.ads.facebook;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.almedex.fadskit.sdk.analytics.AnalyticsSkippedCachedAdUseCase;
import com.almedex.fadskit.sdk.common.AdsParamsExtractor;
import com.almedex.fadskit.sdk.injection.FadsKitServiceLocator;
import com.almedex.fadskit.sdk.interstitial.FadsCustomEventInterstitial;
import com.almedex.fadskit.sdk.logs.LogManager;
import com.almedex.fadskit.sdk.logs.LogMessages;
import com.almedex.fadskit.sdk.models.BiddingDataModel;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdExtendedListener;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class FacebookInterstitial extends FadsCustomEventInterstitial
        implements InterstitialAdExtendedListener {

    private final String ADAPTER_NAME = FacebookInterstitial.class.getSimpleName();

    /**
     * Static, so it is shared by every instance: getAdNetworkId reports the placement id of the
     * most recent valid load from any instance, and null before one happens.
     */
    private static String mPlacementId;
    /**
     * Per instance: getAndSet(true) returns the previous value, so only the first load on this
     * object sees false and initializes the SDK.
     */
    private AtomicBoolean sIsInitialized = new AtomicBoolean(false);

    @Nullable
    private InterstitialAd facebookInterstitial = null;
    @Nullable
    private FadsCustomEventInterstitialListener mInterstitialListener = null;
    @Nullable
    private BiddingDataModel biddingDataModel = null;
    @Nullable
    private Map<String, Object> localExtras = null;

    @NonNull
    private FacebookAdapterConfiguration mFacebookAdapterConfiguration;

    @Override
    protected boolean isReady() {
        // Ready only once the SDK reports a loaded ad; false before load, after invalidate, or
        // when no placement id was given.
        return facebookInterstitial != null && facebookInterstitial.isAdLoaded();
    }

    @Override
    protected void loadInterstitial(Context context, FadsCustomEventInterstitialListener mInterstitialListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        // Both are stored before validation, so the no-fill path below and the later SDK callbacks
        // can reach this listener.
        this.localExtras = localExtras;
        this.mInterstitialListener = mInterstitialListener;
        if (!sIsInitialized.getAndSet(true)) {
            AudienceNetworkAds.initialize(context);
        }
        // A missing or empty placementId creates no ad and is reported to the listener as no fill.
        if (extrasAreValid(serverExtras)) {
            mPlacementId = serverExtras.get("placementId");
            facebookInterstitial = new InterstitialAd(context, mPlacementId);
            final InterstitialAd.InterstitialAdLoadConfigBuilder adBuilder =
                    facebookInterstitial.buildLoadAdConfig().withAdListener(this);

                String bid = null;

                // The instanceof check also rejects a null value, so only a real BiddingDataModel
                // is cast and kept.
                if (localExtras.containsKey("bid_data_model") &&
                        localExtras.get("bid_data_model") instanceof BiddingDataModel
                ) {
                    biddingDataModel = (BiddingDataModel) localExtras.get("bid_data_model");

                    if (biddingDataModel != null && biddingDataModel.getBidWithNotification() != null) {
                        bid = biddingDataModel.getBidWithNotification().getPayload();
                    }
                }

                // TextUtils.isEmpty treats null and "" alike, so having no model, no bid, or an
                // empty payload all lead to a plain load without a bid.
                if (!TextUtils.isEmpty(bid)) {
                    facebookInterstitial.loadAd(adBuilder.withBid(bid).build());
                    LogManager.Companion.log(LogMessages.BANNER_NETWORK_ADAPTER_EVENT.getText(), this.getClass().getName(), bid);
                } else {
                    facebookInterstitial.loadAd(adBuilder.build());
                    LogManager.Companion.log(LogMessages.BANNER_NETWORK_ADAPTER_EVENT.getText(), this.getClass().getName(), null);
                }

        } else if (mInterstitialListener != null) {
            LogMessages logMessages = LogMessages.NETWORK_NO_FILL;
            mInterstitialListener.onInterstitialFailed(logMessages);
            LogManager.Companion.log(getAdNetworkId(), LogMessages.LOAD_FAILED, ADAPTER_NAME, logMessages.getText());
        }
    }

    @Override
    protected void showInterstitial() {
        LogManager.Companion.log(getAdNetworkId(), LogMessages.SHOW_ATTEMPTED, ADAPTER_NAME);
        // Shows only a loaded ad that the SDK has not invalidated; every other case is reported as
        // a failure instead of calling show.
        if (facebookInterstitial != null && facebookInterstitial.isAdLoaded() && !facebookInterstitial.isAdInvalidated()) {
            facebookInterstitial.show();
        } else if (mInterstitialListener != null) {
            // Sends the failure through onError, which ignores the ad argument, so the listener
            // gets onInterstitialFailed with the mapped message even when facebookInterstitial is
            // null.
            onError(facebookInterstitial, AdError.INTERNAL_ERROR);
        }
    }

    @Override
    protected void onInvalidate() {
        // Clearing the listener before destroy means no callback fired during or after teardown is
        // forwarded.
        mInterstitialListener = null;

        if (facebookInterstitial != null) {
            facebookInterstitial.destroy();
            facebookInterstitial = null;
            mInterstitialListener = null;
        }
        // Also drops the bid, so biddingDataModel() returns null after invalidation.
        biddingDataModel = null;
    }

    // Checks that the server extras contain a non-empty placement id.
    private boolean extrasAreValid(final Map<String, String> extras) {
        // Precondition: extras must be non-null, because calling get on a null map throws.
        final String placementId = extras.get("placementId");
        return (placementId != null && placementId.length() > 0);
    }

    private static String getAdNetworkId() {
        return mPlacementId;
    }

    @Override
    public void onInterstitialDismissed(final Ad ad) {
        if (mInterstitialListener != null) {
            mInterstitialListener.onInterstitialDismissed();
        }
    }

    @Override
    public void onError(final Ad ad, final AdError error) {
        // Any error code not listed below keeps this UNSPECIFIED value.
        LogMessages message = LogMessages.UNSPECIFIED;

        // Audience Network error codes
        switch (error.getErrorCode()) {
            case 1000:
                message = LogMessages.NO_CONNECTION;
                break;
            case 1001:
                message = LogMessages.NETWORK_NO_FILL;
                break;
            case 1002:
                message = LogMessages.CANCELLED;
                break;
            case 2000:
                message = LogMessages.SERVER_ERROR;
                break;
            case 2001:
                message = LogMessages.INTERNAL_ERROR;
                break;
            case 2002:
                message = LogMessages.VIDEO_CACHE_ERROR;
                break;
            case 2009:
                message = LogMessages.NETWORK_TIMEOUT;
                break;
            case 2100:
                message = LogMessages.VIDEO_PLAYBACK_ERROR;
                break;
            case 3001:
                message = LogMessages.NETWORK_INVALID_STATE;
                break;
        }

        // Load and show failures alike are logged under INTERSTITIAL_LOAD_FAILED before they are
        // forwarded.
        LogManager.Companion.log(LogMessages.INTERSTITIAL_LOAD_FAILED.getText(), message);
        if (mInterstitialListener != null) {
            mInterstitialListener.onInterstitialFailed(message);
        }
    }

    @Override
    public void onLoggingImpression(final Ad ad) {
        LogManager.Companion.log(getAdNetworkId(), "Facebook interstitial ad logged impression. ", ADAPTER_NAME);
        if (mInterstitialListener != null) {
            mInterstitialListener.onInterstitialImpression();
        }
    }

    @Override
    public void onAdLoaded(final Ad ad) {
        // The listener is null only when onInvalidate ran before the load finished; the loaded ad
        // is then not delivered, and an analytics skip event is sent in its place.
        if (mInterstitialListener != null) {
            mInterstitialListener.onInterstitialLoaded();
            LogManager.Companion.log(getAdNetworkId(), LogMessages.LOAD_SUCCESS, ADAPTER_NAME);
        } else {
            // The network id comes from the localExtras stored at load time, so it describes the
            // request whose result is being skipped.
            AnalyticsSkippedCachedAdUseCase.INSTANCE.sendEvent("ad_interstitial_skip_cached",
                    "interstitial",
                    AdsParamsExtractor.getLiidNetwork(localExtras),
                    null
            );
        }
    }

    @Override
    public void onAdClicked(final Ad ad) {
        LogManager.Companion.log(getAdNetworkId(), LogMessages.BANNER_NETWORK_ADAPTER_CLICKED, ADAPTER_NAME);
        if (mInterstitialListener != null) {
            mInterstitialListener.onInterstitialClicked();
        }
    }

    /**
     * The three rewarded-ad callbacks are left empty, so these events are not forwarded for an
     * interstitial.
     */
    @Override
    public void onRewardedAdCompleted() {

    }

    @Override
    public void onRewardedAdServerSucceeded() {

    }

    @Override
    public void onRewardedAdServerFailed() {

    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
        LogManager.Companion.log(getAdNetworkId(), LogMessages.SHOW_SUCCESS, ADAPTER_NAME);
        if (mInterstitialListener != null) {
            mInterstitialListener.onInterstitialShown();
        }
    }

    /**
     * The ad activity being destroyed is not forwarded; dismissal reaches the listener through
     * onInterstitialDismissed.
     */
    @Override
    public void onInterstitialActivityDestroyed() {

    }

    @Nullable
    @Override
    protected String getCreativeId() {
        // This adapter reports no creative id and no revenue value.
        return null;
    }

    @Nullable
    @Override
    protected String getRevenue() {
        return null;
    }

    @Override
    protected BiddingDataModel biddingDataModel() {
        // The model kept by the last load that had bid data; null after a successful loss
        // notification or after invalidation.
        return biddingDataModel;
    }

    @Override
    protected void notifyBidderWin(BiddingDataModel biddingDataModel) {
        // Acts only when a bid with notification exists; an exception from notifyWin is caught and
        // logged rather than passed on to the caller.
        if (biddingDataModel != null && biddingDataModel.getBidWithNotification() != null) {
            try {
                biddingDataModel.getBidWithNotification().notifyWin();
                LogManager.Companion.log(LogMessages.BIDDING_FACEBOOK_NOTIFY_BID_WIN.getText(), biddingDataModel);
            } catch (Exception e) {
                LogManager.Companion.log(LogMessages.BIDDING_FACEBOOK_NOTIFY_BID_WIN.getText(), e.getLocalizedMessage());
            }
        }
    }

    @Override
    protected void notifyBidderLoss() {
        if (biddingDataModel != null && biddingDataModel.getBidWithNotification() != null) {
            try {
                biddingDataModel.getBidWithNotification().notifyLoss();
                LogManager.Companion.log(LogMessages.BIDDING_FACEBOOK_NOTIFY_BID_LOSS.getText(), biddingDataModel);
                // The model is cleared only after notifyLoss succeeds, so a failed notification
                // leaves it in place.
                biddingDataModel = null;
            } catch (Exception e) {
                LogManager.Companion.log(LogMessages.BIDDING_FACEBOOK_NOTIFY_BID_LOSS.getText(), e.getLocalizedMessage());
            }
        }
    }

    @Override
    protected void loadBidding(
            @NonNull FadsCustomEventInterstitialListener fadsCustomEventInterstitialListener,
            @NonNull Map<String, Object> localExtras, @NonNull final Map<String, String> serverExtras) throws Exception {
        try {
            String appId = serverExtras.get("appId");
            final String placementId = serverExtras.get("placementId");
            // "1" gives test mode and "0" or a missing key gives live mode; a non-numeric value
            // makes parseInt throw, and the catch below turns that into a bidding error.
            final boolean isTestMode = serverExtras.containsKey("isTest") && Integer.parseInt(serverExtras.get("isTest")) == 1;

            FadsKitServiceLocator serviceLocator = FadsKitServiceLocator.Companion.getServiceLocator();
            // With no service locator or no current activity, no token refresh starts and the
            // listener receives no callback.
            if (serviceLocator != null && serviceLocator.getActivity() != null) {
                // The callback object carries the listener, app id, placement id, local extras and
                // test flag, which bidder creation later reads back.
                FacebookBidding.refreshBidderToken(serviceLocator.getActivity(), new FacebookInterstitial$1(this, serviceLocator, fadsCustomEventInterstitialListener, appId, placementId, localExtras, isTestMode));
            }
        } catch (Throwable e) {
            // Catching Throwable covers both the parse failure above and anything thrown while the
            // refresh is being started.
            if (fadsCustomEventInterstitialListener != null) {
                fadsCustomEventInterstitialListener.onBiddingError(LogMessages.BIDDING_FACEBOOK_INITIALIZE_BIDDER_ERROR, e.getLocalizedMessage());
            }
            LogManager.Companion.log(LogMessages.BIDDING_FACEBOOK_INITIALIZE_BIDDER_ERROR.getText(), e.getLocalizedMessage());
        }
    }

    @Override
    protected void onInvalidateBidding() {
        // Detaches the interstitial listener from FacebookBidding, so later bidding results are
        // not delivered through it.
        FacebookBidding.setCustomEventInterstitialListener(null);
    }

}
