package ad.core;

import android.content.Context;

/**
 * Crash reporting.
 */
public class CrashReporter {

    /**
     * Report a crash.
     *
     * @param context Application context
     * @param ex      Exception to report
     */
    public static void reportCrash(Context context, Throwable ex) {
        // An Exception thrown while reporting is only printed, so it never reaches the caller.
        try {
            ErrorReporter.getInstance().report(context, "2001", ex);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportCrash(Throwable ex) {
        reportCrash(AppContext.getContext(), ex);
    }
}
