// Stand-in for Firebase (com.google.firebase), which is not served outside Google's Maven. Analytics
// events, keys and settings go to the log; remote config holds no values; tasks complete at once.
// Called members only.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
	private static FirebaseAnalytics instance;
	private boolean enabled = true;

	public static synchronized FirebaseAnalytics getInstance(Context context) {
		if (instance == null) instance = new FirebaseAnalytics();
		return instance;
	}

	public void setAnalyticsCollectionEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setSessionTimeoutDuration(long millis) {
	}

	public void setUserId(String id) {
		Log.i("FirebaseAnalytics", "userId " + id);
	}

	public void setUserProperty(String name, String value) {
		Log.i("FirebaseAnalytics", "userProperty " + name + "=" + value);
	}

	public void logEvent(String name, Bundle params) {
		if (enabled) Log.i("FirebaseAnalytics", "logEvent " + name + " " + params);
	}
}
