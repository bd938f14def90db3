// Stand-in for the BidMachine SDK (io.bidmachine), which is not served here: plain. Initialisation
// completes, through the callback, on the main looper.
package io.bidmachine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class BidMachine {
    private static boolean initialized;

    public static void setLoggingEnabled(boolean enabled) { }
    public static void setTestMode(boolean testMode) { }
    public static boolean isInitialized() { return initialized; }
    public static void setSubjectToGDPR(Boolean subject) { }
    public static void setConsentConfig(boolean consented, String consentString) { }

    public static void initialize(Context context, String sellerId, InitializationCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized = true;
            if (callback != null) callback.onInitialized();
        });
    }
}
