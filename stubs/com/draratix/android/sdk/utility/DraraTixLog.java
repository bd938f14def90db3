// Stand-in for the DraraTix video ad SDK's log (the SDK can't be had here): called members only;
// writes to the Android log.
package com.draratix.android.sdk.utility;

import android.util.Log;

public final class DraraTixLog {
	private DraraTixLog() {
	}

	public static void d(String message) {
		Log.d("DraraTix", message);
	}

	/** The stand-in's log goes to the Android log either way. */
	public static void enableDebugLogs(boolean enable) {
	}
}
