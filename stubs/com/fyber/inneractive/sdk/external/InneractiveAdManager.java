// Stand-in for the DT Exchange (Fyber) SDK (com.fyber.inneractive.sdk), which is not served here: plain; it keeps what it is told. Called members only.
package com.fyber.inneractive.sdk.external;

public class InneractiveAdManager {
    private static Boolean gdprConsent;
    private static String usPrivacy;
    private static int logLevel;

    public static void setGdprConsent(boolean consent) { gdprConsent = consent; }
    public static void clearGdprConsentData() { gdprConsent = null; }
    public static void setUSPrivacyString(String privacyString) { usPrivacy = privacyString; }
    public static void setLogLevel(int level) { logLevel = level; }
}
