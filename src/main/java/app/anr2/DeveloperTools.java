/*
 * Sets up developer tooling at app start. It first starts Stetho by reflection when that library
 * is present, then configures and starts a watchdog thread that checks the main thread every 1500
 * ms. Debugger attachment is ignored, so freezes are still reported while debugging. The
 * interceptor holds back any report until the freeze reaches 5000 ms, and the listener only logs
 * the ANR, so the watchdog thread keeps running after a report. Every setup failure is caught and
 * logged, so app start goes on.
 */
package app.anr2;

/**
 * Developer tools: Stetho and the ANR watcher.
 */
public class DeveloperTools {
    
    /**
     * Initializes Stetho through reflection, if it is on the classpath.
     */
    private static void initStetho(android.content.Context context) {
        try {
            // If Stetho is not on the classpath this throws, and the catch below logs the failure
            // without stopping the caller.
            final java.lang.Class<?> stetho = java.lang.Class.forName("com.facebook.stetho.Stetho");
            java.lang.reflect.Method method = stetho.getDeclaredMethod("initializeWithDefaults", android.content.Context.class);
            // initializeWithDefaults is static, so the receiver passed to invoke is ignored.
            method.invoke(stetho, context);
        } catch (java.lang.Throwable t) {
            app.game2.GfxUtil.logMessage("Developer error initStethoBd: " + t.getLocalizedMessage());
        }
    }
    
    /**
     * Initializes Stetho and configures the ANR watcher.
     */
    public static void initDeveloperTools(android.content.Context context) {
        try {
            initStetho(context);
            app.anr2.AnrWatchDog watchDog = new app.anr2.AnrWatchDog(1500);
            // With the prefix null, the watchdog builds errors through createWithoutPrefix.
            watchDog.clearReportPrefix();
            watchDog.setIgnoreDebugger(true);
            watchDog.setInterceptor(new app.anr2.AnrWatchDog.ANRInterceptor() {
                @java.lang.Override()
                public final long interceptANR(long duration) {
                    // Postpone the report until the freeze lasts 5 seconds.
                    final long deltaFreezeTime = 5000L - duration;
                    // Example: the first check sees a duration of 1500, returns 3500 and the
                    // watchdog sleeps that long. The next check sees 5000 and returns 0, so the
                    // listener fires.
                    if (deltaFreezeTime > 0)
                        app.game2.GfxUtil.logMessage("ANR-WatchDog, app is freezing: " + duration);
                    return deltaFreezeTime;
                }
            });
            watchDog.setListener(new app.anr2.AnrWatchDog.ANRListener() {
                @java.lang.Override()
                public final void onAnrDetected(app.anr2.ANRError error) {
                    // Replacing the default listener, which throws the error, keeps the watchdog
                    // thread alive after a report.
                    app.game2.GfxUtil.logMessage("ANR-WatchDog, real ANR: " + error.fillInStackTrace());
                }
            });
            watchDog.start();
        } catch (java.lang.Throwable t) {
            app.game2.GfxUtil.logMessage("Developer error initTechnicalData: " + t.getLocalizedMessage());
        }
    }
}
