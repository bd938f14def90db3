/*
 * Loads and serves banner ads through the Fyber Inneractive SDK. Loading checks the server extras
 * for a spot id, destroys any earlier spot, builds a new spot with an ad-view unit controller and
 * sends the request. On success it creates a container view from the service locator's activity,
 * wires the ad's click, expand and collapse events to the stored listener, binds the ad into that
 * container and reports the load. Invalidation destroys the spot and clears the listener and view,
 * and later success callbacks for a spot that is no longer current are ignored.
 */
package com.almedex.fadskit.sdk.ads.inneractive;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.almedex.fadskit.sdk.analytics.AnalyticsSkippedCachedAdUseCase;
import com.almedex.fadskit.sdk.banner.FadsCustomEventBanner;
import com.almedex.fadskit.sdk.common.AdsParamsExtractor;
import com.almedex.fadskit.sdk.injection.FadsKitServiceLocator;
import com.almedex.fadskit.sdk.logs.LogManager;
import com.almedex.fadskit.sdk.logs.LogMessages;
import com.fyber.inneractive.sdk.external.ImpressionData;
import com.fyber.inneractive.sdk.external.InneractiveAdRequest;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveAdViewEventsListenerWithImpressionData;
import com.fyber.inneractive.sdk.external.InneractiveAdViewUnitController;
import com.fyber.inneractive.sdk.external.InneractiveErrorCode;
import com.fyber.inneractive.sdk.external.InneractiveUnitController;

import java.util.Map;

public class FyberBanner extends FadsCustomEventBanner {

    /**
     * The spot of the latest load; a success callback for any other spot returns early.
     */
    private InneractiveAdSpot bannerSpot = null;
    private CustomEventBannerListener eventBannerListener = null;
    private Map<String, Object> localExtras = null;
    private ViewGroup bannerView = null;
    /**
     * Read from the impression data and never reset, so it keeps the last value seen, even across
     * loads and invalidation.
     */
    private String creativeId = null;

    @Override
    protected void loadBanner(@NonNull final CustomEventBannerListener customEventBannerListener, @NonNull final Map<String, Object> localExtras, @NonNull final Map<String, String> serverExtras) {
        this.localExtras = localExtras;
        eventBannerListener = customEventBannerListener;

        String spotId = null;

        // The spot id is read only when "appId" is also present; extras holding just a spot id
        // leave it null and fail with ADAPTER_CONFIGURATION_ERROR.
        if (serverExtras.containsKey("spotId") && serverExtras.containsKey("appId")) {
            spotId = serverExtras.get("spotId");
        }

        if (TextUtils.isEmpty(spotId)) {
            LogManager.Companion.log(LogMessages.BANNER_ADAPTER_FAILED.getText(), this.getClass().getName(), localExtras, serverExtras);
            // The listener was assigned from the non-null argument just above, so it can be called
            // here without a null check.
            eventBannerListener.onBannerFailed(LogMessages.ADAPTER_CONFIGURATION_ERROR);
        } else {
            // Looked up once per load and captured by the request listener; the activity itself is
            // read only when the success callback runs.
            final FadsKitServiceLocator fadsKitServiceLocator = FadsKitServiceLocator.Companion_2.getServiceLocator();

            if (bannerSpot != null) {
                // The old spot is destroyed before it is replaced, so at most one spot is held by
                // this adapter.
                bannerSpot.destroy();
            }

            bannerSpot = InneractiveAdSpotManager.get().createSpot();

            InneractiveAdViewUnitController adViewController = new InneractiveAdViewUnitController();

            // This is the only unit controller added, and the success callback casts the selected
            // controller to this type, relying on that.
            bannerSpot.addUnitController(adViewController);
            InneractiveAdRequest request = new InneractiveAdRequest(spotId);
            bannerSpot.setRequestListener(new InneractiveAdSpot.RequestListener() {
                @Override
                public void onInneractiveSuccessfulAdRequest(final InneractiveAdSpot adSpot) {
                    // A result for a spot that was invalidated or replaced by a newer load is ignored.
                    if (bannerSpot == null || adSpot != bannerSpot) {
                        return;
                    }
                    if (fadsKitServiceLocator == null || fadsKitServiceLocator.getActivity() == null) {
                        if (eventBannerListener != null) {
                            eventBannerListener.onBannerFailed(LogMessages.ACTIVITY_IS_NULL);
                        }
                    } else {
                        // A new container is created for each successful load and becomes what
                        // bannerView() returns.
                        bannerView = new RelativeLayout(fadsKitServiceLocator.getActivity());
                        final InneractiveAdViewUnitController controller = (InneractiveAdViewUnitController) bannerSpot.getSelectedUnitController();
                        controller.setEventsListener(new InneractiveAdViewEventsListenerWithImpressionData() {
                            @Override
                            public void onAdImpression(InneractiveAdSpot adSpot, ImpressionData impressionData) {
                                if (impressionData != null) {
                                    // Only the impression callback that carries data records a
                                    // creative id; a null impression data leaves the previous
                                    // value.
                                    creativeId = impressionData.getCreativeId();
                                }
                            }

                            /**
                             * This callback is invoked when the ad displayed in the ad view registers a user click.
                             */
                            @Override
                            public void onAdClicked(InneractiveAdSpot adSpot) {
                                if (eventBannerListener != null) {
                                    eventBannerListener.onBannerClicked();
                                }
                                // Inside the anonymous listener, getClass() names the anonymous
                                // class, and the logged listener is the one passed to this load,
                                // not the current field.
                                LogManager.Companion.log(LogMessages.BANNER_NETWORK_ADAPTER_CLICKED.getText(), getClass().getName(), customEventBannerListener);
                            }

                            /**
                             * This callback is invoked when an ad displayed in the ad view collapses back to its original size.
                             */
                            @Override
                            public void onAdCollapsed(InneractiveAdSpot adSpot) {
                                if (eventBannerListener != null) {
                                    eventBannerListener.onBannerCollapsed();
                                }
                            }

                            /**
                             * This callback is invoked when the unit controller enters an error state.
                             */
                            @Override
                            public void onAdEnteredErrorState(InneractiveAdSpot adSpot, InneractiveUnitController.AdDisplayError error) {
                                // A display error state is only logged; the banner listener is not
                                // told.
                                LogManager.Companion.log(LogMessages.BANNER_NETWORK_ADAPTER_CLICKED.getText(), getClass().getName(), error.getMessage());
                            }

                            /**
                             * This callback is invoked when the ad displayed in the ad view
                             * expands to the size of the screen in full-screen mode.
                             */
                            @Override
                            public void onAdExpanded(InneractiveAdSpot adSpot) {
                                if (eventBannerListener != null) {
                                    eventBannerListener.onBannerExpanded();
                                }
                            }

                            /**
                             * This callback is invoked to alert the app that ad resize has occurred.
                             */
                            @Override
                            public void onAdResized(InneractiveAdSpot adSpot) {
                            }

                            /**
                             * This callback is invoked when the in-app browser launched by the ad view to open
                             * a landing page, is about to close.
                             */
                            @Override
                            public void onAdWillCloseInternalBrowser(InneractiveAdSpot adSpot) {
                                LogManager.Companion.log(LogMessages.BANNER_NETWORK_ADAPTER_CLICKED.getText(), getClass().getName(), "onAdWillCloseInternalBrowser");
                            }

                            /**
                             * This callback is invoked when the ad view is about to launch a 3rd party application
                             * outside the context of the ad display.
                             */
                            @Override
                            public void onAdWillOpenExternalApp(InneractiveAdSpot adSpot) {
                                LogManager.Companion.log(LogMessages.BANNER_NETWORK_ADAPTER_CLICKED.getText(), getClass().getName(), "onAdWillOpenExternalApp");
                            }

                            // This overload takes no impression data and does nothing, so it never
                            // changes the creative id.
                            @Override
                            public void onAdImpression(InneractiveAdSpot inneractiveAdSpot) {

                            }
                        });
                        LogManager.Companion.log(LogMessages.BANNER_LOADED_IN_ADAPTER_SDK.getText(), getClass().getName(), "");
                        // The ad is bound into the container before the load is reported, so the
                        // view returned by bannerView() already holds it when the listener hears
                        // of success.
                        controller.bindView(bannerView);
                        if (eventBannerListener != null) {
                            eventBannerListener.onBannerLoaded();
                        } else {
                            // When no listener is attached, the loaded banner is not reported and
                            // an analytics skip event with this adapter's liid is sent instead.
                            AnalyticsSkippedCachedAdUseCase.INSTANCE.sendEvent(
                                    "ad_banner_skip_cached",
                                    "banner",
                                    FyberBanner.this.getLiid(),
                                    null
                            );
                        }
                    }
                }

                @Override
                public void onInneractiveFailedAdRequest(InneractiveAdSpot adSpot, InneractiveErrorCode errorCode) {
                    // Failures are not checked against the current spot; each is logged and
                    // mapped: CONNECTION_ERROR to NO_CONNECTION, CONNECTION_TIMEOUT to
                    // NETWORK_TIMEOUT, NO_FILL to NO_FILL, and any other code to SERVER_ERROR.
                    LogManager.Companion.log(LogMessages.BANNER_REQUEST_ERROR.getText(), getClass().getName(), "onInneractiveFailedAdRequest", LogMessages.LOAD_FAILED.getText(), errorCode.name());
                    if (errorCode == InneractiveErrorCode.CONNECTION_ERROR) {
                        if (eventBannerListener != null) {
                            eventBannerListener.onBannerFailed(LogMessages.NO_CONNECTION);
                        }
                    } else if (errorCode == InneractiveErrorCode.CONNECTION_TIMEOUT) {
                        if (eventBannerListener != null) {
                            eventBannerListener.onBannerFailed(LogMessages.NETWORK_TIMEOUT);
                        }
                    } else if (errorCode == InneractiveErrorCode.NO_FILL) {
                        if (eventBannerListener != null) {
                            eventBannerListener.onBannerFailed(LogMessages.NO_FILL);
                        }
                    } else {
                        if (eventBannerListener != null) {
                            eventBannerListener.onBannerFailed(LogMessages.SERVER_ERROR);
                        }
                    }
                }
            });

            if (bannerSpot != null) {
                // The request goes out only when a spot exists; otherwise the failure is logged
                // with both extras maps and reported as BANNER_REQUEST_ERROR.
                bannerSpot.requestAd(request);
            } else {
                LogManager.Companion.log(LogMessages.BANNER_ADAPTER_FAILED.getText(), this.getClass().getName(), localExtras, serverExtras);
                if (eventBannerListener != null) {
                    eventBannerListener.onBannerFailed(LogMessages.BANNER_REQUEST_ERROR);
                }
            }
        }
    }

    @Override
    protected int getLiid() {
        // Uses the local extras of the latest load, which invalidation does not clear.
        return AdsParamsExtractor.getLiidNetwork(localExtras);
    }

    @Override
    protected String revenue() {
        return null;
    }

    @Override
    protected void onInvalidate() {
        // Nulling the spot after destroying it makes any success callback still in flight fail the
        // spot check and return without touching the listener or view.
        if (bannerSpot != null) {
            bannerSpot.destroy();
            bannerSpot = null;
        }
        eventBannerListener = null;
        bannerView = null;
    }

    @Override
    protected View bannerView() {
        // Null before the first successful load and after invalidation.
        return bannerView;
    }

    @Override
    protected String getCreativeId() {
        return creativeId;
    }
}
