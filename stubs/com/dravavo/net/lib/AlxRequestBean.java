// Stand-in for the AlgoriX ad SDK's ad request (com.dravavo is the SDK under another name; it can't
// be had here): called members only; the placement and the ad type asked for.
package com.dravavo.net.lib;

public class AlxRequestBean {
	private final String slotId;
	private final int adType;

	public AlxRequestBean(String slotId, int adType) {
		this.slotId = slotId;
		this.adType = adType;
	}

	public String getSlotId() {
		return slotId;
	}

	public int getAdType() {
		return adType;
	}
}
