// Stand-in for the AppHarbr ad-quality SDK (com.appharbr.sdk), which is not served here: plain.
// Initialisation completes; the ads and banners handed to it are watched by nothing: their own
// listeners are handed back, and no ad is ever blocked.
package com.appharbr.sdk.engine;

/** The ad SDKs whose ads it can watch; the config names them. */
public enum AdSdk {
    MAX, ADMOB, BIDMACHINE;

    /** The SDK of the given name (any case), or null when it is none of them. */
    public static AdSdk valueFrom(String name) {
        for (AdSdk sdk : values()) if (sdk.name().equalsIgnoreCase(name)) return sdk;
        return null;
    }
}
