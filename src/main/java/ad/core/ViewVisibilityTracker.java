/*
 * Tracks whether a view is on screen by rechecking on every layout and scroll event from its
 * ViewTreeObserver and calling the listener's visible or hidden callback each time. startTracking
 * sets the tracking flag, registers both listeners and checks at once; stopTracking clears the
 * flag and unregisters them. Callbacks fire on every check, not only on a change, so a listener
 * may receive the same state many times in a row.
 */
package ad.core;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 监听某个View的可见性变化
 */
public class ViewVisibilityTracker implements ViewTreeObserver.OnScrollChangedListener, ViewTreeObserver.OnGlobalLayoutListener {

    // 是否正在监听中
    private volatile boolean tracking = false;

    private View trackedView; // 要监听的View
    private Rect visibleRect = new Rect();
    /**
     * When true, being shown is enough to count as visible; otherwise at least one percent of the
     * view's area must also be visible on screen.
     */
    private boolean shownOnly = false;

    private ViewVisibilityListener listener; // 可见性监听回调

    public ViewVisibilityTracker(View trackedView, ViewVisibilityListener listener) {
        this.trackedView = trackedView;
        this.listener = listener;
    }

    public ViewVisibilityTracker(View trackedView, ViewVisibilityListener listener, boolean shownOnly) {
        this.trackedView = trackedView;
        this.listener = listener;
        this.shownOnly = shownOnly;
    }

    private void checkVisibility() {
        if (isVisibleEnough()) {
            notifyVisible();
        } else {
            notifyHidden();
        }
    }

    public void stopTracking() {
        tracking = false;
        if (trackedView != null) {
            ViewTreeObserver viewTreeObserver = trackedView.getViewTreeObserver();
            // Adding or removing listeners on an observer that is no longer alive throws
            // IllegalStateException, so removal is skipped in that case.
            if (viewTreeObserver.isAlive()) {
                viewTreeObserver.removeOnGlobalLayoutListener(this);
                viewTreeObserver.removeOnScrollChangedListener(this);
            }
        }
    }

    public void refresh() {
        checkVisibility();
    }

    public void notifyHidden() {
        if (listener != null) {
            listener.onViewHidden();
        }
    }

    public boolean isVisibleEnough() {
        if (trackedView == null) {
            return false;
        }
        if (shownOnly) {
            return tracking && trackedView.isShown();
        } else {
            // getLocalVisibleRect fills visibleRect and returns false when no part of the view is
            // visible. Once tracking is false, every check reports hidden.
            boolean visible = tracking && trackedView.isShown() && trackedView.getLocalVisibleRect(visibleRect);
            int vh = trackedView.getWidth() * trackedView.getHeight();
            // Integer percentage of the area that is visible must exceed 0. A 100x200 view with
            // 10x10 visible gives 10000/20000 = 0 and counts as hidden, while 20x10 visible gives
            // 1 and counts as visible. A zero-size view passes this test.
            return visible && (vh <= 0 || (visibleRect.width() * visibleRect.height() * 100) / vh > 0);
        }
    }

    public void notifyVisible() {
        if (listener != null) {
            listener.onViewVisible();
        }
    }

    @Override
    public void onGlobalLayout() {
        checkVisibility();
    }

    @Override
    public void onScrollChanged() {
        checkVisibility();
    }

    public void startTracking() {
        tracking = true;
        if (trackedView != null) {
            ViewTreeObserver vto = trackedView.getViewTreeObserver();
            if (vto.isAlive()) { // 判断ViewTreeObserver是否是活跃状态
                vto.addOnGlobalLayoutListener(this);
                vto.addOnScrollChangedListener(this);
            }
        }

        // Checks once right away so the listener learns the current state without waiting for a
        // layout or scroll event; this runs even when the observer was not alive.
        checkVisibility();
    }
}
