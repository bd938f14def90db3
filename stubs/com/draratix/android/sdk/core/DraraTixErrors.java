// Stand-in for the DraraTix (renamed HyprMX) video ad SDK, which can't be had here: why an ad did not show.
package com.draratix.android.sdk.core;

public enum DraraTixErrors {
	NO_FILL, DISPLAY_ERROR
}
