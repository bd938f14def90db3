// Stand-in for the Amazon Publisher Services SDK (com.amazon.device.ads), which is not served
// here: plain. Registration works; a bid request answers through its callback, on the main
// looper, with a response for the slot asked for.
package com.amazon.device.ads;

import android.content.Context;

public class AdRegistration {
    private static AdRegistration instance;
    private final String appKey;

    private AdRegistration(String appKey) { this.appKey = appKey; }

    public static synchronized AdRegistration getInstance(String appKey, Context context) {
        if (instance == null) instance = new AdRegistration(appKey);
        return instance;
    }

    public static boolean isInitialized() { return instance != null; }
    public static void setMRAIDSupportedVersions(String[] versions) { }
    public static void setMRAIDPolicy(MRAIDPolicy policy) { }
    public static void enableLogging(boolean enabled) { }
    public static void enableTesting(boolean enabled) { }
    public static boolean isConsentStatusUnknown() { return false; }
}
