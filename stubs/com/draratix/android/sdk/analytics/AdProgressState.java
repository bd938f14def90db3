// Stand-in for the DraraTix video ad SDK's AdProgressState (the SDK can't be had here): called
// members only; the states an ad's progress tracker is told.
package com.draratix.android.sdk.analytics;

public enum AdProgressState {
	INPROGRESS,
	BACKGROUNDED
}
