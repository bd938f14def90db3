package app.anr2;

import android.os.Debug;

import app.game2.GfxUtil;

/**
 * Monitors the UI Thread of the main application and reports an {@link ANRError} when it detects the UI Thread
 * has not processed a posted task within the timeout interval.
 */
public class AnrWatchDog extends java.lang.Thread {
    /**
     * A zero return means no delay, so a detected freeze is reported at once.
     */
    private static final app.anr2.AnrWatchDog.ANRInterceptor NO_DELAY_INTERCEPTOR = new app.anr2.AnrWatchDog.ANRInterceptor() {
        @java.lang.Override()
        public long interceptANR(long duration) {
            return 0L;
        }
    };
    private static final app.anr2.AnrWatchDog.InterruptionListener LOG_INTERRUPTION = new app.anr2.AnrWatchDog.InterruptionListener() {
        @java.lang.Override()
        public void onInterrupted(java.lang.InterruptedException e) {
            GfxUtil.logTagged("ANR_Watchdog", "Interrupted: " + e.getMessage());
        }
    };
    private final int timeoutInterval;
    /**
     * THROWING_LISTENER is declared below, but static fields are initialised before any instance
     * exists, so this forward reference is never null.
     */
    private app.anr2.AnrWatchDog.ANRListener anrListener = THROWING_LISTENER;
    private app.anr2.AnrWatchDog.InterruptionListener interruptionListener = LOG_INTERRUPTION;
    private app.anr2.AnrWatchDog.ANRInterceptor interceptor = NO_DELAY_INTERCEPTOR;
    private final android.os.Handler uiHandler;
    /**
     * This holds milliseconds accumulated since the UI thread last ran _resetTick, and 0 means
     * responsive. It is volatile because both the watchdog and the UI thread write it.
     */
    private volatile long tick = 0L;
    private java.lang.String reportPrefix = "";
    private boolean reportThreadNetwork = false;
    private boolean ignoreDebugger = false;
    private volatile boolean _anrReported = false;
    private final java.lang.Runnable _resetTick;
    private static final app.anr2.AnrWatchDog.ANRListener THROWING_LISTENER = new app.anr2.AnrWatchDog.ANRListener() {
        @java.lang.Override()
        public void onAnrDetected(app.anr2.ANRError error) {
            throw error;
        }
    };
    
    /**
     * Constructs a watchdog that checks the ui thread every {@code timeoutInterval} milliseconds.
     *
     * @param timeoutInterval The interval, in milliseconds, between two checks of the UI Thread.
     *                        It is therefore the maximum time the UI may freeze before being reported as ANR.
     */
    public AnrWatchDog(int timeoutInterval) {
        super();
        uiHandler = new android.os.Handler(android.os.Looper.getMainLooper());
        // This runs on the main thread. Clearing _anrReported lets a later, separate freeze be
        // reported again.
        _resetTick = new java.lang.Runnable() {
            @java.lang.Override()
            public void run() {
                tick = 0L;
                _anrReported = false;
            }
        };
        this.timeoutInterval = timeoutInterval;
    }
    
    /**
     * Clears the report prefix.
     *
     * @return itself for fluid setup
     */
    @org.jetbrains.annotations.NotNull()
    public app.anr2.AnrWatchDog clearReportPrefix() {
        // A null prefix makes run use createWithoutPrefix. The default empty prefix goes through
        // create instead.
        reportPrefix = null;
        return this;
    }
    
    /**
     * Set a custom {@link ANRInterceptor}.
     * This will let you control how ANRs are handled when they're about to be fired.
     *
     * @param interceptor The custom ANRInterceptor you want to set or null to reset it to default
     * @return itself for fluid setup
     */
    @org.jetbrains.annotations.NotNull()
    public app.anr2.AnrWatchDog setInterceptor(@org.jetbrains.annotations.Nullable()
    app.anr2.AnrWatchDog.ANRInterceptor interceptor) {
        if (interceptor == null) {
            this.interceptor = NO_DELAY_INTERCEPTOR;
        } else {
            this.interceptor = interceptor;
        }
        return this;
    }
    
    /**
     * Using this, you'll be able to set a listener which will be called when an ANR is detected.
     * The default one simply throws the given {@link ANRError}.
     *
     * @param listener The new ANRListener to set or null to reset it to default
     * @return itself for fluid setup
     */
    @org.jetbrains.annotations.NotNull()
    public app.anr2.AnrWatchDog setListener(@org.jetbrains.annotations.Nullable()
    app.anr2.AnrWatchDog.ANRListener listener) {
        if (listener == null) {
            anrListener = THROWING_LISTENER;
        } else {
            anrListener = listener;
        }
        return this;
    }
    
    /**
     * Pass {@code true} if you don't want the watchdog to check the debugger and act as if one was never connected
     *
     * @return itself for fluid setup
     */
    @org.jetbrains.annotations.NotNull()
    public app.anr2.AnrWatchDog setIgnoreDebugger(boolean ignoreDebugger) {
        this.ignoreDebugger = ignoreDebugger;
        return this;
    }
    
    /**
     * Posts a tick reset to the UI thread and reports an ANR if the UI thread has not run it
     * by the time the interval has passed.
     */
    @java.lang.Override()
    public void run() {
        // Naming the thread here means it is named only once it actually starts running.
        setName("Acme||ANR-WatchDog|");
        long interval = timeoutInterval;
        while (!isInterrupted()) {
            // A reset is posted only when none is pending. While the UI is frozen, tick keeps
            // growing: with a 1500 ms interval it reads 1500, then 3000, and so on.
            boolean needPost = tick == 0L;
            tick += interval;
            if (needPost) {
                uiHandler.post(_resetTick);
            }
            try {
                java.lang.Thread.sleep(interval);
            } catch (java.lang.InterruptedException e) {
                interruptionListener.onInterrupted(e);
                // Interruption ends the watchdog for good. The default listener only logs it.
                return;
            }
            // The UI thread has not reset the tick: it is frozen.
            if (tick != 0L && !_anrReported) {
                // The flag is set so that a freeze seen under a debugger is logged once rather
                // than on every loop.
                if (!ignoreDebugger && (Debug.isDebuggerConnected() || Debug.waitingForDebugger())) {
                    GfxUtil.logTagged("ANR_Watchdog",
                            "An ANR was detected but ignored because the debugger is connected (you can prevent this with setIgnoreDebugger(true))");
                    _anrReported = true;
                    continue;
                }
                // A positive return becomes the next sleep length, and tick grows by that amount.
                // For example, with a 1500 ms interval and a 5000 ms target, the delay is 3500,
                // tick reaches 5000, and the next return is 0.
                interval = interceptor.interceptANR(tick);
                if (interval > 0L) {
                    continue;
                }
                app.anr2.ANRError error = reportPrefix != null
                        ? app.anr2.ANRError.create(tick, reportPrefix, reportThreadNetwork)
                        : app.anr2.ANRError.createWithoutPrefix(tick);
                // With the default listener the ANRError is thrown out of run, which ends this
                // thread.
                anrListener.onAnrDetected(error);
                // The interval goes back to its default after a report. _anrReported suppresses
                // further reports until the UI thread runs _resetTick.
                interval = timeoutInterval;
                _anrReported = true;
            }
        }
    }
    
    /**
     * Listen for an ANR detection.
     */
    public static interface ANRListener {
        
        /**
         * This method is called by the {@code WatchDog} thread when it detects an ANR
         * has occurred.
         *
         * @param error The error describing the state of the application.
         */
        public abstract void onAnrDetected(@org.jetbrains.annotations.NotNull()
        app.anr2.ANRError error);
    }
    
    /**
     * Intercepts an ANR just before it's reported.
     */
    public static interface ANRInterceptor {
        
        /**
         * This lets you intercept the call to {@link ANRListener#onAnrDetected(ANRError)} when an ANR is detected.
         * Note that this might be called many times during a single ANR.
         *
         * @param duration Approximation of the freezing duration: the number of ms that passed
         * since the last time the app wasn't frozen.
         * @return Returning anything greater than 0 will cause the ANR to be ignored and delayed by the returned value in ms.
         * Note that if a debugger is attached and not ignored, this is never called.
         */
        public abstract long interceptANR(long duration);
    }
    
    /**
     * Called when the watchdog thread is interrupted.
     */
    public static interface InterruptionListener {
        
        /**
         * This method is called by the {@code WatchDog} thread when it has been interrupted while sleeping.
         *
         * @param e The interruption exception.
         */
        public abstract void onInterrupted(@org.jetbrains.annotations.NotNull()
        java.lang.InterruptedException e);
    }
}
