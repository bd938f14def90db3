// Stand-in for the Vungle (Liftoff) SDK (com.vungle.ads), which is not served here: plain; it keeps what it is told. Called members only.
package com.vungle.ads;

public class VunglePrivacySettings {
    private static Boolean ccpaStatus;
    private static Boolean gdprStatus;
    private static String gdprMessageVersion;

    public static void setCCPAStatus(boolean optedIn) { ccpaStatus = optedIn; }
    public static void setGDPRStatus(boolean optedIn, String consentMessageVersion) {
        gdprStatus = optedIn;
        gdprMessageVersion = consentMessageVersion;
    }
}
