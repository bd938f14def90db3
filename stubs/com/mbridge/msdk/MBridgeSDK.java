// Stand-in for the Mintegral SDK (com.mbridge.msdk), which is not served here: plain; it keeps what it is told. Called members only.
package com.mbridge.msdk;

import android.content.Context;

public class MBridgeSDK {
    private boolean doNotTrack;
    private int consentStatus = -1;

    public void setDoNotTrackStatus(boolean status) { doNotTrack = status; }
    public void setConsentStatus(Context context, int status) { consentStatus = status; }
}
