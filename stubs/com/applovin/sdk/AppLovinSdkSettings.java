// Stand-in for the AppLovin MAX SDK (com.applovin:applovin-sdk), which is not served here: plain.
// Initialisation completes; a load reports loaded through the listener with an ad carrying the
// unit id and format asked for; a show reports displayed, then hidden (rewarded also rewards);
// revenue 0. Callbacks come on the main looper, as the SDK gives them.
package com.applovin.sdk;

import android.content.Context;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppLovinSdkSettings {
    private boolean verbose;
    private boolean muted;
    private final Map<String, String> extras = new HashMap<>();
    public AppLovinSdkSettings(Context context) { }
    public void setVerboseLogging(boolean verbose) { this.verbose = verbose; }
    public boolean isVerboseLoggingEnabled() { return verbose; }
    public void setMuted(boolean muted) { this.muted = muted; }
    public boolean isMuted() { return muted; }
    public void setTestDeviceAdvertisingIds(List<String> ids) { }
    public void setInitializationAdUnitIds(List<String> ids) { }
    public void setCreativeDebuggerEnabled(boolean enabled) { }
    public void setExtraParameter(String key, String value) { extras.put(key, value); }
}
