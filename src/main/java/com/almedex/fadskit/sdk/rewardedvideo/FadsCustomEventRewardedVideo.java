package com.almedex.fadskit.sdk.rewardedvideo;

/**
 * Base for rewarded-video adapters that say whether a video is available and show it: readiness and
 * showing go through those two.
 */
public abstract class FadsCustomEventRewardedVideo extends FadsCustomEventRewardedAd {

    protected abstract boolean hasVideoAvailable();

    protected abstract void showVideo();

    @Override
    protected boolean isReady() {
        return hasVideoAvailable();
    }

    @Override
    protected void show() {
        showVideo();
    }
}
