/*
 * Adapts an Inneractive full-screen ad spot to the FadsCustomEventInterstitial contract.
 * loadInterstitial reads the spot id from the server parameters and replaces any earlier spot with
 * a new one that holds a full-screen unit controller. It then turns the SDK's request result into
 * a loaded or failed call on the stored listener. showInterstitial is meant to run after a
 * successful load: it attaches event listeners to the selected controller and shows it on the
 * activity taken from the service locator. Every callback reads the shared spot and listener
 * fields, and onInvalidate clears both so later callbacks report nothing to the old listener.
 */
package com.almedex.fadskit.sdk.ads.inneractive;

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
import com.fyber.inneractive.sdk.external.ImpressionData;
import com.fyber.inneractive.sdk.external.InneractiveAdRequest;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveErrorCode;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListenerWithImpressionData;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenVideoContentController;
import com.fyber.inneractive.sdk.external.InneractiveUnitController;
import com.fyber.inneractive.sdk.external.VideoContentListener;
import com.fyber.inneractive.sdk.flow.x;

import java.util.Map;

public class FyberInterstitial extends FadsCustomEventInterstitial {

    /**
     * Null before the first load with a usable spot id and after onInvalidate; each such load
     * destroys the previous spot and stores a new one here.
     */
    private InneractiveAdSpot mInterstitialSpot = null;
    /**
     * Callbacks read this field at the moment they fire rather than the captured parameter, so
     * nulling it in onInvalidate silences any callback that arrives later.
     */
    private FadsCustomEventInterstitialListener fadsCustomEventInterstitialListener = null;
    private Map<String, Object> localExtras = null;
    /**
     * Set only from impression data when the ad is shown; it stays null until an impression
     * arrives with non-null data.
     */
    private String creativeId = null;

    @Override
    protected boolean isReady() {
        // True only when a spot exists and the SDK itself reports an ad ready, so it is false
        // before loading and after onInvalidate.
        return mInterstitialSpot != null && mInterstitialSpot.isReady();
    }

    @Nullable
    @Override
    protected String getCreativeId() {
        return creativeId;
    }

    @Override
    protected void loadInterstitial(@NonNull Context context,
                                    @NonNull final FadsCustomEventInterstitialListener fadsCustomEventInterstitialListener,
                                    @NonNull final Map<String, Object> localExtras,
                                    @NonNull final Map<String, String> serverParams) {

        this.localExtras = localExtras;
        this.fadsCustomEventInterstitialListener = fadsCustomEventInterstitialListener;

        // The spot id is read only when both spotId and appId keys are present; if appId is
        // missing, spotId stays null and the load fails as a configuration error even though a
        // spotId was supplied.
        String spotId = null;
        if (serverParams.containsKey("spotId") && serverParams.containsKey("appId")) {
            spotId = serverParams.get("spotId");
        }

        // TextUtils.isEmpty treats null and "" alike, so a missing key or an empty value both fail
        // here, synchronously, before any spot is created.
        if (TextUtils.isEmpty(spotId)) {
            fadsCustomEventInterstitialListener.onInterstitialFailed(LogMessages.ADAPTER_CONFIGURATION_ERROR);
        } else {
            // The old spot is destroyed before the field is overwritten, because its reference is
            // lost once the new spot is stored.
            if (mInterstitialSpot != null) {
                mInterstitialSpot.destroy();
            }
            mInterstitialSpot = InneractiveAdSpotManager.get().createSpot();
            InneractiveFullscreenUnitController controller = new InneractiveFullscreenUnitController();
            // This full-screen controller is the only unit controller added, which is what
            // showInterstitial relies on when it casts getSelectedUnitController.
            mInterstitialSpot.addUnitController(controller);
            final InneractiveAdRequest request = new InneractiveAdRequest(spotId);
            mInterstitialSpot.setRequestListener(new InneractiveAdSpot.RequestListener() {
                @Override
                public void onInneractiveSuccessfulAdRequest(final InneractiveAdSpot inneractiveAdSpot) {
                    // If onInvalidate ran while the request was in flight, the listener is null
                    // and the fill is recorded as a skipped cached interstitial, tagged with the
                    // network id extracted from the captured localExtras.
                    if (FyberInterstitial.this.fadsCustomEventInterstitialListener != null) {
                        FyberInterstitial.this.fadsCustomEventInterstitialListener.onInterstitialLoaded();
                    } else {
                        // Nobody is waiting for this ad any more: report it as a skipped cached ad.
                        AnalyticsSkippedCachedAdUseCase.INSTANCE.sendEvent("ad_interstitial_skip_cached", "interstitial", AdsParamsExtractor.getLiidNetwork(localExtras), null);
                    }
                }

                @Override
                public void onInneractiveFailedAdRequest(final InneractiveAdSpot inneractiveAdSpot, final InneractiveErrorCode inneractiveErrorCode) {
                    LogManager.Companion.log(LogMessages.INTERSTITIAL_LOAD_FAILED.getText(), inneractiveErrorCode);
                    // Error codes map as follows: CONNECTION_ERROR to NO_CONNECTION,
                    // CONNECTION_TIMEOUT to NETWORK_TIMEOUT, NO_FILL to NO_FILL, and any other
                    // code to SERVER_ERROR. Each branch skips the report when the listener is
                    // null.
                    if (inneractiveErrorCode == InneractiveErrorCode.CONNECTION_ERROR) {
                        if (FyberInterstitial.this.fadsCustomEventInterstitialListener != null) {
                            FyberInterstitial.this.fadsCustomEventInterstitialListener.onInterstitialFailed(LogMessages.NO_CONNECTION);
                        }
                    } else if (inneractiveErrorCode == InneractiveErrorCode.CONNECTION_TIMEOUT) {
                        if (FyberInterstitial.this.fadsCustomEventInterstitialListener != null) {
                            FyberInterstitial.this.fadsCustomEventInterstitialListener.onInterstitialFailed(LogMessages.NETWORK_TIMEOUT);
                        }
                    } else if (inneractiveErrorCode == InneractiveErrorCode.NO_FILL) {
                        if (FyberInterstitial.this.fadsCustomEventInterstitialListener != null) {
                            FyberInterstitial.this.fadsCustomEventInterstitialListener.onInterstitialFailed(LogMessages.NO_FILL);
                        }
                    } else {
                        if (FyberInterstitial.this.fadsCustomEventInterstitialListener != null) {
                            FyberInterstitial.this.fadsCustomEventInterstitialListener.onInterstitialFailed(LogMessages.SERVER_ERROR);
                        }
                    }
                }
            });
            // The request goes out only after the request listener is set, so the result callback
            // is already in place.
            mInterstitialSpot.requestAd(request);
        }
    }

    @Override
    protected void onInvalidate() {

        // Destroying and nulling the spot makes isReady return false afterwards, and a later show
        // finds no spot.
        if (mInterstitialSpot != null) {
            mInterstitialSpot.destroy();
            mInterstitialSpot = null;
        }
        fadsCustomEventInterstitialListener = null;
    }

    @Override
    protected void showInterstitial() {
        LogManager.Companion.log(getClass().getCanonicalName() + "show interstital called");

        // Readiness is checked again at show time; if no ad is ready, the listener receives
        // INTERSTITIAL_REQUEST_FAILED instead.
        if (mInterstitialSpot != null && mInterstitialSpot.isReady()) {
            final InneractiveFullscreenUnitController selectedController = (InneractiveFullscreenUnitController) mInterstitialSpot.getSelectedUnitController();

            // Only click, dismiss and the impression carrying data are forwarded to the listener;
            // the other events are ignored.
            selectedController.setEventsListener(new InneractiveFullscreenAdEventsListenerWithImpressionData() {
                @Override
                public void onAdWillCloseInternalBrowser(InneractiveAdSpot inneractiveAdSpot) {
                }

                @Override
                public void onAdEnteredErrorState(InneractiveAdSpot inneractiveAdSpot, InneractiveUnitController.AdDisplayError adDisplayError) {
                }

                @Override
                public void onAdWillOpenExternalApp(InneractiveAdSpot inneractiveAdSpot) {
                }

                @Override
                public void onAdImpression(InneractiveAdSpot inneractiveAdSpot) {
                }

                @Override
                public void onAdClicked(InneractiveAdSpot inneractiveAdSpot) {

                    if (FyberInterstitial.this.fadsCustomEventInterstitialListener != null) {
                        FyberInterstitial.this.fadsCustomEventInterstitialListener.onInterstitialClicked();
                    }
                }

                @Override
                public void onAdDismissed(InneractiveAdSpot inneractiveAdSpot) {

                    if (FyberInterstitial.this.fadsCustomEventInterstitialListener != null) {
                        FyberInterstitial.this.fadsCustomEventInterstitialListener.onInterstitialDismissed();
                    }
                }

                @Override
                public void onAdImpression(InneractiveAdSpot inneractiveAdSpot, ImpressionData impressionData) {

                    // Null impression data leaves creativeId unchanged, so getCreativeId can still
                    // return null.
                    if (impressionData != null) {
                        creativeId = impressionData.getCreativeId();
                    }

                    // A single impression produces both callbacks, with shown reported before
                    // impression.
                    if (FyberInterstitial.this.fadsCustomEventInterstitialListener != null) {
                        FyberInterstitial.this.fadsCustomEventInterstitialListener.onInterstitialShown();
                        FyberInterstitial.this.fadsCustomEventInterstitialListener.onInterstitialImpression();
                    }
                }
            });

            // A video content controller with a listener that does nothing is attached to the
            // selected controller before it is shown.
            x<VideoContentListener> controller = new InneractiveFullscreenVideoContentController();
            controller.setEventsListener(new VideoContentListener() {

                @Override
                public void onCompleted() {
                }

                @Override
                public void onPlayerError() {
                }

                @Override
                public void onProgress(int progress, int duration) {
                }
            });

            selectedController.addContentController(controller);
            // The ad needs the activity held by the service locator; if the locator or its
            // activity is null, the show fails with ACTIVITY_IS_NULL and nothing is displayed.
            FadsKitServiceLocator fadsKitServiceLocator = FadsKitServiceLocator.Companion_2.getServiceLocator();
            if(fadsKitServiceLocator != null && fadsKitServiceLocator.getActivity() != null) {
                selectedController.show(fadsKitServiceLocator.getActivity());
            } else {
                if(fadsCustomEventInterstitialListener != null) {
                    fadsCustomEventInterstitialListener.onInterstitialFailed(LogMessages.ACTIVITY_IS_NULL);
                }
            }
        } else {
            if(fadsCustomEventInterstitialListener != null) {
                fadsCustomEventInterstitialListener.onInterstitialFailed(LogMessages.INTERSTITIAL_REQUEST_FAILED);
            }
        }
    }

    @Nullable
    @Override
    protected String getRevenue() {
        // This adapter supplies no revenue figure, so the result is null.
        return null;
    }
}
