// Stand-in for the AlgoriX ad SDK's banner listener (the SDK can't be had here): called members only.
package com.dravavo.api;

public interface AlxBannerViewAdListener {
	void onAdLoaded();

	void onAdError(int errorCode, String errorMsg);
}
