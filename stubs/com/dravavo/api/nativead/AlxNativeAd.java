// Stand-in for the AlgoriX ad SDK's native ad (the SDK can't be had here): carries the placement it
// was loaded for.
package com.dravavo.api.nativead;

public class AlxNativeAd {
	private final String placementId;

	public AlxNativeAd(String placementId) {
		this.placementId = placementId;
	}

	public String getPlacementId() {
		return placementId;
	}
}
