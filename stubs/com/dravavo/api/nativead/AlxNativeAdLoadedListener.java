// Stand-in for the AlgoriX ad SDK's native ad listener (the SDK can't be had here).
package com.dravavo.api.nativead;

import java.util.List;

public interface AlxNativeAdLoadedListener {
	void onAdLoaded(List<AlxNativeAd> ads);

	void onAdFailed(int errorCode, String errorMsg);
}
