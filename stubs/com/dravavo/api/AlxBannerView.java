// Stand-in for the AlgoriX ad SDK's banner view (the SDK can't be had here): called members only;
// only its load parameters are used.
package com.dravavo.api;

public class AlxBannerView {
	public static class DravaVoParam {
	}
}
