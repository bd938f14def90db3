// Stand-in for Firebase (com.google.firebase), which is not served outside Google's Maven. Analytics
// events, keys and settings go to the log; remote config holds no values; tasks complete at once.
// Called members only.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
	private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

	public static FirebaseCrashlytics getInstance() {
		return instance;
	}

	public void setCrashlyticsCollectionEnabled(boolean enabled) {
	}

	public void setUserId(String id) {
	}

	public void setCustomKey(String key, String value) {
		Log.i("FirebaseCrashlytics", "customKey " + key + "=" + value);
	}
}
