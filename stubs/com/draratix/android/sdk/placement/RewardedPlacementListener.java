// Stand-in for the DraraTix (renamed HyprMX) video ad SDK, which can't be had here: a rewarded placement's callbacks.
package com.draratix.android.sdk.placement;

public interface RewardedPlacementListener extends PlacementListener {
	void onAdRewarded(Placement placement, String rewardName, int rewardValue);
}
