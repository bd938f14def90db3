// Stand-in for the InMobi mediation adapter of Google Mobile Ads (com.google.ads.mediation.inmobi), which is not served here: plain; it keeps what it is told. Called members only.
package com.google.ads.mediation.inmobi;

import org.json.JSONObject;

public class InMobiConsent {
    private static JSONObject consent = new JSONObject();

    public static void updateGDPRConsent(JSONObject consentObject) { consent = consentObject; }
}
