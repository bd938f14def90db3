// Stand-in for the AlgoriX ad SDK's banner ad data (the SDK can't be had here): called members
// only; the placement the banner was loaded for.
package com.dravavo.entity;

public class AlxBannerUIData {
	public final String slotId;

	public AlxBannerUIData(String slotId) {
		this.slotId = slotId;
	}
}
