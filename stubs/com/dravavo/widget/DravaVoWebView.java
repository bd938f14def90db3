// Stand-in for the AlgoriX ad SDK's ad WebView (com.dravavo is the SDK under another name; it can't
// be had here): called members only. A WebView that knows its ad type (1 banner, 3 interstitial)
// and hides itself when the ad closes; clicks are not counted.
package com.dravavo.widget;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

public class DravaVoWebView extends WebView {
	private final int adType;

	public DravaVoWebView(Context context, int adType) {
		super(context);
		this.adType = adType;
	}

	public int getAdType() {
		return adType;
	}

	public void onAdClick(String url) {
	}

	public void closeAd() {
		setVisibility(View.GONE);
	}
}
