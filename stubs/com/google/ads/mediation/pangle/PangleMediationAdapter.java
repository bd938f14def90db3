// Stand-in for the Pangle mediation adapter of Google Mobile Ads (com.google.ads.mediation.pangle), which is not served here: plain; it keeps what it is told. Called members only.
package com.google.ads.mediation.pangle;

public class PangleMediationAdapter {
    private static int gdprConsent = -1;
    private static int doNotSell = -1;

    public static void setGDPRConsent(int consent) { gdprConsent = consent; }
    public static void setDoNotSell(int value) { doNotSell = value; }
}
