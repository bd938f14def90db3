// Stand-in for the DraraTix (renamed HyprMX) video ad SDK, which can't be had here: a placement's callbacks.
package com.draratix.android.sdk.placement;

import com.draratix.android.sdk.core.DraraTixErrors;

public interface PlacementListener {
	void onAdAvailable(Placement placement);

	void onAdNotAvailable(Placement placement);

	void onAdExpired(Placement placement);

	void onAdStarted(Placement placement);

	void onAdClosed(Placement placement, boolean finished);

	void onAdDisplayError(Placement placement, DraraTixErrors error);
}
