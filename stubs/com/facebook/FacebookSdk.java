// Stand-in for the Facebook SDK's FacebookSdk (com.facebook), not served here: it keeps the
// collection switches that the app sets. Called members only.
package com.facebook;

import android.util.Log;

public final class FacebookSdk {
	private static boolean autoInit, autoLogAppEvents, advertiserIdCollection;

	public static void setAutoInitEnabled(boolean enabled) { autoInit = enabled; }
	public static void setAutoLogAppEventsEnabled(boolean enabled) { autoLogAppEvents = enabled; }
	public static void setAdvertiserIDCollectionEnabled(boolean enabled) { advertiserIdCollection = enabled; }

	public static void fullyInitialize() {
		Log.i("FacebookSdk", "initialized: autoInit " + autoInit + ", app events " + autoLogAppEvents
				+ ", advertiser id " + advertiserIdCollection);
	}
}
