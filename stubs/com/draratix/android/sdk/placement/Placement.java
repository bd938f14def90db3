// Stand-in for the DraraTix (renamed HyprMX) video ad SDK, which can't be had here: one ad placement (see DraraTix).
package com.draratix.android.sdk.placement;

import android.os.Handler;
import android.os.Looper;

public final class Placement {
	private final String name;
	private PlacementListener listener;
	private boolean available;

	public Placement(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setPlacementListener(PlacementListener listener) {
		this.listener = listener;
	}

	public boolean isAdAvailable() {
		return available;
	}

	/**
	 * Every load succeeds here, while the real SDK can call onAdNotAvailable when no ad is filled.
	 */
	public void loadAd() {
		new Handler(Looper.getMainLooper()).post(() -> {
			available = true;
			if (listener != null) listener.onAdAvailable(this);
		});
	}

	public void showAd() {
		new Handler(Looper.getMainLooper()).post(() -> {
			PlacementListener shown = listener;
			available = false;
			if (shown == null) return;
			shown.onAdStarted(this);
			if (shown instanceof RewardedPlacementListener) ((RewardedPlacementListener) shown).onAdRewarded(this, "coins", 1);
			shown.onAdClosed(this, true);
		});
	}
}
