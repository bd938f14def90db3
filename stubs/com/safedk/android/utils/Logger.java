// Stand-in for SafeDK (com.safedk.android), the ad-safety monitor that its build plug-in weaves into
// apps; not served here. It logs what it is told. Called members only.
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
	public static int d(String message) {
		return Log.d("SafeDK", message);
	}
}
