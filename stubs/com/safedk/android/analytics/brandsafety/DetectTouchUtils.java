// Stand-in for SafeDK (com.safedk.android), the ad-safety monitor that its build plug-in weaves into
// apps; not served here. It logs what it is told. Called members only.
package com.safedk.android.analytics.brandsafety;

import android.view.MotionEvent;

public class DetectTouchUtils {
	public static void activityOnTouch(String sdkPackage, MotionEvent event) {
	}
}
