/*
 * Tracks whether the app is in the foreground from activity lifecycle events and pushes each
 * change to every session in AdRegistry and to one optional listener. A single shared instance
 * holds the state. register hooks it into the Application, start turns dispatch on, and stop turns
 * it off. Changes propagate only while started and only when the value actually flips.
 */
package ad.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * <pre>
 * 前后台监控类
 * </pre>
 */
public class ForegroundMonitor implements Application.ActivityLifecycleCallbacks {
    public interface BackgroundListener {
        void onBackgroundChanged(boolean foreground);
    }

    private static ForegroundMonitor instance = new ForegroundMonitor();
    private BackgroundListener listener;

    private boolean background;
    private boolean started;

    private void dispatchBackgroundState() {
        boolean foreground = !this.background;
        for (AdSessionImpl adSession : AdRegistry.getInstance().getSessions()) {
            adSession.getStatePublisher().onForegroundChanged(foreground);
        }
    }

    /**
     * Repeated values return early, so dispatch happens only on a real transition; while stopped
     * the value is still stored but nobody is notified.
     */
    private void setBackground(boolean isBackground) {
        if (this.background == isBackground) return;

        this.background = isBackground;
        if (!this.started) return;

        dispatchBackgroundState();
        if (this.listener != null) {
            this.listener.onBackgroundChanged(!isBackground);
        }
    }

    private ForegroundMonitor() {

    }

    public static ForegroundMonitor getInstance() {
        return instance;
    }

    /**
     * started is set before dispatching so that later transitions get through; sessions are told
     * foreground even if nothing changed, but the listener is not called.
     */
    public void start() {
        this.started = true;

        this.background = false;

        dispatchBackgroundState();
    }

    public void setListener(BackgroundListener listener) {
        this.listener = listener;
    }

    public void stop() {
        this.started = false;

        this.background = false;
        this.listener = null;
    }

    /**
     * A non-Application context is silently ignored, and the monitor then receives no lifecycle
     * events.
     */
    public void register(Context context) {
        if (context instanceof Application) {
            ((Application) context).registerActivityLifecycleCallbacks(this);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Any activity starting counts as foreground; this is a no-op if the state is already
        // foreground.
        this.setBackground(false);
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    /**
     * Reports background only when the process importance is no longer IMPORTANCE_FOREGROUND and
     * no started active session's ad view holds window focus; otherwise it reports foreground.
     */
    @Override
    public void onActivityStopped(final Activity activity) {
        int importance = this.getRunningProcessInfo().importance;
        boolean isStopped = importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        boolean noAdVisible = true;
        // an ad view that still holds window focus keeps the app in the foreground
        for (AdSessionImpl adSession : AdRegistry.getInstance().getActiveSessions()) {
            if (!adSession.isStarted()) {
                continue;
            }
            View adView = adSession.getAdView();
            if (adView != null && adView.hasWindowFocus()) {
                noAdVisible = false;
            }
        }
        this.setBackground(isStopped && noAdVisible);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    /**
     * Fills a fresh info object for the current process through ActivityManager.getMyMemoryState.
     */
    ActivityManager.RunningAppProcessInfo getRunningProcessInfo() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        return info;
    }
}
