/*
 * Adapts an Inneractive full-screen ad spot to the FadsCustomEventRewardedVideo contract.
 * checkAndInitializeSdk does no setup and returns true, so loading goes straight to
 * loadWithSdkInitialized. That method builds a new spot for the server-supplied spot id and
 * forwards the request result to the stored listener. showVideo, called once the ad is ready,
 * wires the display events: impression becomes started, dismissal becomes completed then closed,
 * and clicks and player errors are forwarded. The ad is then shown on the service locator's
 * activity. Reward amount, reward type and revenue are always null.
 */
package com.almedex.fadskit.sdk.ads.inneractive;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.almedex.fadskit.sdk.analytics.AnalyticsSkippedCachedAdUseCase;
import com.almedex.fadskit.sdk.common.AdsParamsExtractor;
import com.almedex.fadskit.sdk.injection.FadsKitServiceLocator;
import com.almedex.fadskit.sdk.logs.LogManager;
import com.almedex.fadskit.sdk.logs.LogMessages;
import com.almedex.fadskit.sdk.rewardedvideo.FadsCustomEventRewardedVideo;
import com.almedex.fadskit.sdk.rewardedvideo.FadsRewardedVideoListener;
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

public class FyberRewardedVideo extends FadsCustomEventRewardedVideo {
    /**
     * The simple class name, used as a prefix for the click log line.
     */
    private final String ADAPTER_NAME = FyberRewardedVideo.class.getSimpleName();

    /**
     * Kept across loads: if a later load's server extras lack either key, the previous spot id is
     * reused. For example, a load with spotId and appId stores that spotId, and a second load
     * without appId still requests it. Only the initial "" makes a first load without those keys
     * fail.
     */
    private String mSpotId = "";

    private InneractiveAdSpot mRewardedSpot = null;
    private FadsRewardedVideoListener fadsRewardedVideoListener = null;
    private Map<String, Object> localExtras = null;
    private String creativeId = null;

    @Override
    protected String getCreativeId() {
        return creativeId;
    }

    @Override
    protected boolean hasVideoAvailable() {
        // Without a spot, no video is available; otherwise the answer comes from the SDK's
        // readiness check.
        if (mRewardedSpot != null) {
            return mRewardedSpot.isReady();
        }
        return false;
    }

    @Override
    protected boolean checkAndInitializeSdk(@NonNull Activity activity,
                                            @NonNull Map<String, Object> localExtras,
                                            @NonNull Map<String, String> serverExtras) throws Exception {
        // No SDK initialization is done here; the result is always true, so loading proceeds
        // straight to loadWithSdkInitialized.
        return true;
    }

    @Override
    protected void loadWithSdkInitialized(@NonNull Activity activity,
                                          @NonNull final FadsRewardedVideoListener fadsRewardedVideoListener,
                                          @NonNull final Map<String, Object> localExtras,
                                          @NonNull final Map<String, String> serverExtras) throws Exception {

        this.localExtras = localExtras;
        this.fadsRewardedVideoListener = fadsRewardedVideoListener;


        // Both spotId and appId must be present before the spot id is taken from the server
        // extras.
        if (serverExtras.containsKey("spotId") && serverExtras.containsKey("appId")) {
            mSpotId = serverExtras.get("spotId");
        }

        // Null or empty spot ids fail synchronously with a configuration error before any spot is
        // created.
        if (TextUtils.isEmpty(mSpotId)) {
            fadsRewardedVideoListener.onRewardedVideoLoadFailure(LogMessages.ADAPTER_CONFIGURATION_ERROR);
        } else {
            // The old spot is destroyed before it is replaced, since its reference is overwritten
            // on the next line.
            if (mRewardedSpot != null) {
                mRewardedSpot.destroy();
            }
            mRewardedSpot = InneractiveAdSpotManager.get().createSpot();
            final InneractiveFullscreenUnitController controller = new InneractiveFullscreenUnitController();
            mRewardedSpot.addUnitController(controller);
            final InneractiveAdRequest request = new InneractiveAdRequest(mSpotId);
            mRewardedSpot.setRequestListener(new InneractiveAdSpot.RequestListener() {
                @Override
                public void onInneractiveSuccessfulAdRequest(final InneractiveAdSpot inneractiveAdSpot) {

                    // The listener field is read when the callback fires; if onInvalidate nulled
                    // it, the fill is recorded as a skipped cached rewarded ad, using the network
                    // id from the captured localExtras.
                    if (FyberRewardedVideo.this.fadsRewardedVideoListener != null) {
                        FyberRewardedVideo.this.fadsRewardedVideoListener.onRewardedVideoLoadSuccess();
                    } else {
                        // Nobody is waiting for this ad any more: report it as a skipped cached ad.
                        AnalyticsSkippedCachedAdUseCase.INSTANCE.sendEvent("ad_rewarded_skip_cached", "rewarded", AdsParamsExtractor.getLiidNetwork(localExtras), null);
                    }
                    // The unqualified fadsRewardedVideoListener here resolves to the captured
                    // method parameter, not the field. The log therefore names the listener passed
                    // to this load even after onInvalidate, and it runs in both branches.
                    LogManager.Companion.log(LogMessages.REWARDED_CACHED.getText(), getClass().getName(), fadsRewardedVideoListener);
                }

                @Override
                public void onInneractiveFailedAdRequest(final InneractiveAdSpot inneractiveAdSpot, final InneractiveErrorCode inneractiveErrorCode) {
                    LogManager.Companion.log(LogMessages.REWARDED_LOAD_FAILED.getText(), inneractiveErrorCode);
                    // A single null check covers all mappings: CONNECTION_ERROR,
                    // CONNECTION_TIMEOUT and NO_FILL get their own messages, and any other code is
                    // reported as SERVER_ERROR.
                    if (FyberRewardedVideo.this.fadsRewardedVideoListener != null) {
                        if (inneractiveErrorCode == InneractiveErrorCode.CONNECTION_ERROR) {
                            FyberRewardedVideo.this.fadsRewardedVideoListener.onRewardedVideoLoadFailure(LogMessages.NO_CONNECTION);
                        } else if (inneractiveErrorCode == InneractiveErrorCode.CONNECTION_TIMEOUT) {
                            FyberRewardedVideo.this.fadsRewardedVideoListener.onRewardedVideoLoadFailure(LogMessages.NETWORK_TIMEOUT);
                        } else if (inneractiveErrorCode == InneractiveErrorCode.NO_FILL) {
                            FyberRewardedVideo.this.fadsRewardedVideoListener.onRewardedVideoLoadFailure(LogMessages.NO_FILL);
                        } else {
                            FyberRewardedVideo.this.fadsRewardedVideoListener.onRewardedVideoLoadFailure(LogMessages.SERVER_ERROR);
                        }
                    }
                }
            });
            mRewardedSpot.requestAd(request);
        }
    }

    @Nullable
    @Override
    protected String getRewardAmount() {
        // No reward amount is provided; always null.
        return null;
    }

    @Nullable
    @Override
    protected String getRewardType() {
        // No reward type is provided; always null.
        return null;
    }


    @Nullable
    @Override
    protected String getRevenue() {
        // No revenue figure is provided; always null.
        return null;
    }

    @Override
    protected void onInvalidate() {

        // The spot is destroyed but the field keeps its reference; the nulled listener is what
        // stops later callbacks from reaching the old caller.
        if (mRewardedSpot != null) {
            mRewardedSpot.destroy();
        }
        fadsRewardedVideoListener = null;
    }

    @Override
    protected boolean isReady() {
        // Readiness is the same check as hasVideoAvailable.
        return hasVideoAvailable();
    }

    @Override
    protected void showVideo() {
        // If no spot is ready at show time, the failure is reported through the load-failure
        // callback with REWARDED_REQUEST_ERROR.
        if (mRewardedSpot != null && mRewardedSpot.isReady()) {
            // The cast holds because loadWithSdkInitialized adds only a full-screen unit
            // controller to the spot.
            final InneractiveFullscreenUnitController selectedController = (InneractiveFullscreenUnitController) mRewardedSpot.getSelectedUnitController();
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

                    if (FyberRewardedVideo.this.fadsRewardedVideoListener != null) {
                        FyberRewardedVideo.this.fadsRewardedVideoListener.onRewardedVideoClicked();
                    }
                    LogManager.Companion.log(ADAPTER_NAME + " %s %s ", LogMessages.REWARDED_CLICK_TO_SHOW.getText(), " :onAdClicked");
                }

                @Override
                public void onAdDismissed(InneractiveAdSpot inneractiveAdSpot) {

                    // Every dismissal reports completed and then closed, whatever the playback
                    // progress, because the video listener's onCompleted does nothing.
                    if (FyberRewardedVideo.this.fadsRewardedVideoListener != null) {
                        FyberRewardedVideo.this.fadsRewardedVideoListener.onRewardedVideoCompleted();
                        FyberRewardedVideo.this.fadsRewardedVideoListener.onRewardedVideoClosed();
                    }
                }

                @Override
                public void onAdImpression(InneractiveAdSpot inneractiveAdSpot, ImpressionData impressionData) {

                    // Null impression data leaves creativeId as it was.
                    if (impressionData != null) {
                        creativeId = impressionData.getCreativeId();
                    }

                    if (FyberRewardedVideo.this.fadsRewardedVideoListener != null) {
                        // The impression carrying data is the only event that marks the video as
                        // started.
                        FyberRewardedVideo.this.fadsRewardedVideoListener.onRewardedVideoStarted();
                    }
                }
            });

            // Of the video content events, only player errors reach the listener, as
            // VIDEO_PLAYBACK_ERROR; completion and progress are ignored.
            x<VideoContentListener> controller = new InneractiveFullscreenVideoContentController();
            controller.setEventsListener(new VideoContentListener() {

                @Override
                public void onCompleted() {
                }

                @Override
                public void onPlayerError() {
                    if (FyberRewardedVideo.this.fadsRewardedVideoListener != null) {
                        FyberRewardedVideo.this.fadsRewardedVideoListener.onRewardedVideoPlaybackError(LogMessages.VIDEO_PLAYBACK_ERROR);
                    }
                }

                @Override
                public void onProgress(int progress, int duration) {
                }
            });
            selectedController.addContentController(controller);
            // Showing needs the service locator's activity; if the locator or its activity is
            // null, the listener gets ACTIVITY_IS_NULL through the load-failure callback.
            FadsKitServiceLocator fadsKitServiceLocator = FadsKitServiceLocator.Companion_2.getServiceLocator();
            if (fadsKitServiceLocator != null && fadsKitServiceLocator.getActivity() != null) {
                selectedController.show(fadsKitServiceLocator.getActivity());
            } else {
                if (fadsRewardedVideoListener != null) {
                    fadsRewardedVideoListener.onRewardedVideoLoadFailure(LogMessages.ACTIVITY_IS_NULL);
                }
            }
        } else {
            if (fadsRewardedVideoListener != null) {
                fadsRewardedVideoListener.onRewardedVideoLoadFailure(LogMessages.REWARDED_REQUEST_ERROR);
            }
        }
        // This log runs after every show attempt, including failed ones, and names the listener
        // field's current value.
        LogManager.Companion.log(LogMessages.REWARDED_CLICK_TO_SHOW_ADAPTER_CALLBACK.getText(), getClass().getName(), fadsRewardedVideoListener);
    }


}
