// Stand-in for the AppLovin MAX SDK (com.applovin:applovin-sdk), which is not served here: plain.
// Initialisation completes; a load reports loaded through the listener with an ad carrying the
// unit id and format asked for; a show reports displayed, then hidden (rewarded also rewards);
// revenue 0. Callbacks come on the main looper, as the SDK gives them.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {
    private static boolean userConsent;
    private static boolean doNotSell;
    public static void setHasUserConsent(boolean consent, Context context) { userConsent = consent; }
    public static boolean hasUserConsent(Context context) { return userConsent; }
    public static void setDoNotSell(boolean value, Context context) { doNotSell = value; }
    public static boolean isDoNotSell(Context context) { return doNotSell; }
}
