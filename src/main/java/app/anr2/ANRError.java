package app.anr2;

/**
 * Thrown to report that the main thread did not answer for duration ms. Its stack trace is the
 * main thread's stack at that moment.
 */
public class ANRError extends Error {
    public final long duration;

    private ANRError(String message, long duration) {
        super(message);
        this.duration = duration;
    }

    public static ANRError create(long duration, String prefix, boolean logThreadsWithoutStackTrace) {
        ANRError error = new ANRError("Application Not Responding for at least " + duration + " ms."
                + (prefix == null ? "" : " Threads: " + prefix), duration);
        error.setStackTrace(android.os.Looper.getMainLooper().getThread().getStackTrace());
        return error;
    }

    public static ANRError createWithoutPrefix(long duration) {
        return create(duration, null, false);
    }
}
