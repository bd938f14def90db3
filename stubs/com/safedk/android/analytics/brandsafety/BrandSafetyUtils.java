// Stand-in for SafeDK (com.safedk.android), the ad-safety monitor that its build plug-in weaves into
// apps; not served here. It logs what it is told. Called members only.
package com.safedk.android.analytics.brandsafety;

import android.content.Intent;
import android.util.Log;

public class BrandSafetyUtils {
	public static void detectAdClick(Intent intent, String sdkPackage) {
		Log.d("SafeDK", "activity start from " + sdkPackage + ": " + intent);
	}
}
