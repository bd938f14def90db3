package ad.core;

import android.util.Log;

/**
 * The SDK's log: each line is tagged with its category and the caller's tag.
 */
public class Logger2 {
    private static final String TAG = "AlxSdk";

    public static void log(LogConfig.LogCategory category, String tag, String message) {
        Log.d(TAG, "[" + category + "] " + tag + ": " + message);
    }

    public static void logException(LogConfig.LogCategory category, String tag, Throwable e) {
        Log.e(TAG, "[" + category + "] " + tag, e);
    }

    public static void error(LogConfig.LogCategory category, String tag, Throwable e) {
        logException(category, tag, e);
    }
}
