// Stand-in for the IronSource SDK (com.ironsource.mediationsdk), which is not served here: plain; it keeps what it is told. Called members only.
package com.ironsource.mediationsdk;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class IronSource {
    private static final Map<String, String> metaData = new HashMap<>();
    private static Boolean consent;
    private static Activity resumed;

    public static void onResume(Activity activity) { resumed = activity; }
    public static void onPause(Activity activity) { if (resumed == activity) resumed = null; }
    public static void setMetaData(String key, String value) { metaData.put(key, value); }
    public static void setConsent(boolean consentGiven) { consent = consentGiven; }
}
