package com.almedex.fadskit.sdk.rewardedvideo;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.almedex.fadskit.sdk.common.system.FadsKitLifecycleListener;
import com.almedex.fadskit.sdk.logs.LogManager;
import com.almedex.fadskit.sdk.models.BiddingDataModel;

import java.util.Map;

/**
 * Abstract class that can be extended to implement a rewarded video from a third-party ad network.
 */
public abstract class FadsCustomEventRewardedAd {

    /**
     * Called to load a rewarded video ad from a third-party ad network. Any exception thrown while
     * loading is logged and not rethrown.
     *
     * @param launcherActivity The currently visible (top of back stack) activity.
     * @param listener         This must be notified of rewarded video actions and state changes related to your
     *                         custom event.
     * @param localExtras      Any additional app-supplied information required to load an ad (e.g. ad
     *                         networks enums).
     * @param serverExtras     Any server-side extras (e.g. placement ids) that you may
     *                         use to further configure your ad request.
     */
    final void loadCustomEvent(@NonNull final Activity launcherActivity,
                               @NonNull final FadsRewardedVideoListener listener,
                               @NonNull final Map<String, Object> localExtras,
                               @NonNull final Map<String, String> serverExtras) {

        // Subclasses may throw any Exception from loading; it is caught here so it never reaches
        // the caller that started the load.
        try {
            loadWithSdkInitialized(launcherActivity, listener, localExtras, serverExtras);
        } catch (Exception e) {
            // Only the message is logged, and it can be null; the stack trace is dropped.
            LogManager.Companion.log(e.getMessage());
        }
    }

    /**
     * Loads the ad; implemented by the child classes.
     *
     * @param launcherActivity Host Activity
     * @param listener         FadsKit Rewarded Listener
     * @param localExtras      local extras to type
     * @param serverExtras     type of extras requested server data
     * @see #checkAndInitializeSdk(Activity, Map, Map)
     */
    protected abstract void loadWithSdkInitialized(@NonNull final Activity launcherActivity,
                                                   @NonNull final FadsRewardedVideoListener listener,
                                                   @NonNull final Map<String, Object> localExtras,
                                                   @NonNull final Map<String, String> serverExtras) throws Exception;

    /**
     * For load bidding rewarded adunit or native ads.
     *
     * @param listener     Happy Bidding Rewarded Listener
     * @param localExtras  local extras
     * @param serverExtras server extras
     * @throws Exception on failure
     */
    protected void loadBidding(@NonNull final FadsRewardedVideoListener listener,
                               @NonNull final Map<String, Object> localExtras,
                               @NonNull final Map<String, String> serverExtras) throws Exception {
    }

    /**
     * Returns whether the ad is ready to be shown.
     */
    protected abstract boolean isReady();

    /**
     * Signals that the rewarded video ad should be shown.
     */
    protected abstract void show();

    /**
     * Tells this custom event that the ad should no longer be shown and that resources which are
     * no longer needed can be released.
     */
    protected abstract void onInvalidate();

    /**
     * Happy Bidding data model.
     *
     * @return the bidding data model, or null when bidding is not used
     */
    protected BiddingDataModel biddingDataModel() {
        // Subclasses that take part in bidding override this; the null default marks the ad as
        // non-bidding.
        return null;
    }

    /**
     * Empty by default, so networks without bidding need not override this or the two hooks below.
     */
    protected void notifyBidderWin(BiddingDataModel biddingDataModel) {
    }

    protected void notifyBidderLoss() {

    }

    /**
     * Empty by default; only bidding subclasses have bidding state to invalidate here.
     */
    protected void onInvalidateBidding() {
    }

    /**
     * Validate of ad network init and load Err Code
     *
     * @param launcherActivity Host Activity
     * @param localExtras      local extras to type
     * @param serverExtras     type of extras requested server data
     * @return true if the SDK initialized in the method
     */
    protected abstract boolean checkAndInitializeSdk(@NonNull final Activity launcherActivity,
                                                     @NonNull final Map<String, Object> localExtras,
                                                     @NonNull final Map<String, String> serverExtras) throws Exception;

    /**
     * The creative id, reward and revenue values are all handed back as strings, so subclasses
     * format any numbers themselves.
     */
    protected abstract String getCreativeId();

    protected abstract String getRewardAmount();

    protected abstract String getRewardType();

    protected abstract String getRevenue();

    /**
     * Null by default, meaning this ad supplies no lifecycle listener.
     */
    protected FadsKitLifecycleListener getLifecycleListener() {
        return null;
    }
}
