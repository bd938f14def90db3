// Stand-in for the Adjust SDK (com.adjust.sdk), not served on Maven Central here. It keeps what is
// tracked in the log, gives this install a random adid and calls back the listeners the app waits for.
// Called members only.
package com.adjust.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

public final class Adjust {
	private static final Handler main = new Handler(Looper.getMainLooper());
	private static AdjustConfig config;
	private static String adid;

	private Adjust() {}

	public static void initSdk(AdjustConfig adjustConfig) {
		config = adjustConfig;
		if (adid == null) adid = UUID.randomUUID().toString().replace("-", "");
		Log.i("Adjust", "initSdk token=" + adjustConfig.appToken + " environment=" + adjustConfig.environment);
		if (adjustConfig.attributionListener != null) {
			AdjustAttribution organic = new AdjustAttribution();
			organic.network = "Organic";
			main.post(() -> adjustConfig.attributionListener.onAttributionChanged(organic));
		}
	}

	/** Answers once the SDK has started, as Adjust does. */
	public static void getAdid(OnAdidReadListener listener) {
		main.post(() -> {
			if (adid != null) listener.onAdidRead(adid);
			else main.postDelayed(() -> getAdid(listener), 500);
		});
	}

	public static void trackEvent(AdjustEvent event) {
		Log.i("Adjust", "trackEvent " + event.getEventToken() + " " + event.getCallbackParameters());
	}

	public static void trackAdRevenue(AdjustAdRevenue revenue) {
		Log.i("Adjust", "trackAdRevenue " + revenue);
	}

	public static void trackPlayStoreSubscription(AdjustPlayStoreSubscription subscription) {
		Log.i("Adjust", "trackPlayStoreSubscription " + subscription);
	}

	public static void trackThirdPartySharing(AdjustThirdPartySharing sharing) {
		Log.i("Adjust", "trackThirdPartySharing " + sharing.isEnabled);
	}

	public static void setPushToken(String token, Context context) {
		Log.i("Adjust", "setPushToken " + token);
	}

	public static void onPause() {
		Log.i("Adjust", "onPause");
	}

	public static void onResume() {
		Log.i("Adjust", "onResume");
	}
}
