/*
 * Binds a loading request and size discovery to an Android view. The request is stored as a keyed
 * tag on the view, so any target over the same view sees the same request. Size requests go to a
 * SizeDeterminer, which answers at once when the view's dimensions are usable. Otherwise it queues
 * the callbacks and registers one pre-draw listener that rechecks before each draw until both
 * sizes are valid, then notifies and unregisters.
 */
package ad.core;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.dravavo.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class ViewTarget<T extends View, Z> implements Target<Z> {
    private final SizeDeterminer sizeDeterminer;
    protected final T view;
    /**
     * Uses a keyed tag so that the view's plain setTag stays free; getRequest rejects any foreign
     * object stored under this key.
     */
    private static int tagKey = R.id.alx_glittle_custom_view_target_tag;

    public ViewTarget(T view) {
        this.view = view;
        this.sizeDeterminer = new SizeDeterminer(view);
    }

    private Object getTag() {
        if (this.view == null) {
            return null;
        }
        return this.view.getTag(tagKey);
    }

    private void setTag3(Object object) {
        if (this.view != null) {
            this.view.setTag(tagKey, object);
        }
    }


    /**
     * Returns null when no tag is set, and throws if something other than a Request occupies the
     * key.
     */
    @Override
    public Request getRequest() {
        Object tag = getTag();
        Object request = null;
        if (tag != null) {
            if ((tag instanceof Request)) {
                request = (Request) tag;
            } else {
                throw new IllegalArgumentException("You must not call setTag() on a view Glittle is targeting");
            }
        }
        return (Request) request;
    }

    @Override
    public void removeSizeCallback(SizeReadyCallback sizeReadyCallback) {
        if (this.sizeDeterminer != null)
            this.sizeDeterminer.removeCallback(sizeReadyCallback);
    }

    @Override
    public void setRequest(Request request) {
        setTag3(request);
    }

    /**
     * Drops pending size callbacks and the pre-draw listener, so a cleared load gets no late
     * onSizeReady.
     */
    @Override
    public void onLoadCleared(Drawable placeholder) {
        if (sizeDeterminer != null)
            sizeDeterminer.clearCallbacks();
    }


    /**
     * The callback may run synchronously inside this call when the size is already known.
     */
    @Override
    public void getSize(SizeReadyCallback cb) {
        if (this.sizeDeterminer != null)
            this.sizeDeterminer.addCallback(cb);
    }


    /**
     * Works out the usable content size of the view, with padding removed, and owns the pending
     * callbacks and the single pre-draw listener.
     */
    final static class SizeDeterminer {
        private final View view;

        private final List<SizeReadyCallback> sizeCallbacks = new ArrayList<SizeReadyCallback>();
        private PreDrawListener preDrawListener;

        /**
         * When true, a view with a layout pending reports 0, so the measured size is not trusted
         * until layout finishes.
         */
        boolean waitForLayout;

        SizeDeterminer(View view) {
            this.view = view;
        }

        private int getWidth() {
            if (view == null) {
                return 0;
            }
            int padding = view.getPaddingLeft() + view.getPaddingRight();
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            int layoutParamSize = layoutParams != null ? layoutParams.width : 0;
            int viewSize = view.getWidth();
            return getTargetDimension(viewSize, layoutParamSize, padding);
        }

        private int getHeight() {
            if (view == null) {
                return 0;
            }
            int padding = view.getPaddingTop() + view.getPaddingBottom();
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            int layoutParamSize = layoutParams != null ? layoutParams.height : 0;
            int viewSize = view.getHeight();
            return getTargetDimension(viewSize, layoutParamSize, padding);
        }

        /**
         * Prefers the layout param minus padding, then the measured size minus padding. Example:
         * param 200 and padding 20 give 180. MATCH_PARENT (-1) gives -21, so a measured 300 yields
         * 280. For WRAP_CONTENT with a measured size of 0, the larger display side is used once
         * layout is done. Otherwise the result is 0, meaning unknown.
         */
        private int getTargetDimension(int viewSize, int paramSize, int padding) {
            int adjustedParamSize = paramSize - padding;
            if (adjustedParamSize > 0) {
                return adjustedParamSize;
            }
            try {
                if (view == null) {
                    return 0;
                }

                if (waitForLayout && view.isLayoutRequested()) {
                    return 0;
                }
                int adjustedViewSize = viewSize - padding;
                if (adjustedViewSize > 0) {
                    return adjustedViewSize;
                }
                // A wrap_content view that is already laid out gets the largest display dimension
                if (!this.view.isLayoutRequested() && paramSize == ViewGroup.LayoutParams.WRAP_CONTENT) {
                    return getMaxDisplayDimension(view.getContext());
                }
            } catch (Exception e) {
                // ignored, the size is treated as unknown
            }
            return 0;
        }


        /**
         * Called from onPreDraw; it returns quietly while either side is still invalid, so that a
         * later draw can try again.
         */
        void checkCurrentDimensions() {
            if (sizeCallbacks.isEmpty()) {
                return;
            }

            int currentWidth = getWidth();
            int currentHeight = getHeight();

            if (!areDimensionsValid(currentWidth, currentHeight)) {
                return;
            }

            notifyCallbacks(currentWidth, currentHeight);

            // clear callbacks and listener
            clearCallbacks();
        }


        private boolean areDimensionsValid(int currentWidth, int currentHeight) {
            return isValidDimension(currentWidth) && isValidDimension(currentHeight);
        }

        /**
         * Cached once per process and shared by all determiners; it stays null if the lookup
         * failed, and is retried on the next call.
         */
        static Integer maxDisplayLength;

        /**
         * A callback may remove other callbacks while being notified, so the loop runs over a
         * copy.
         */
        private void notifyCallbacks(int width, int height) {
            // A callback may remove other callbacks while being notified, so iterate over a copy.
            List<SizeReadyCallback> cbs = new ArrayList<SizeReadyCallback>(sizeCallbacks);
            for (SizeReadyCallback cb : cbs) {
                cb.onSizeReady(width, height);
            }
        }

        /**
         * Positive sizes count as valid, and so does Integer.MIN_VALUE as a special value; 0 and
         * other negatives mean unknown.
         */
        private boolean isValidDimension(int currentWidth) {
            return currentWidth > 0 || currentWidth == Integer.MIN_VALUE;
        }

        /**
         * The observer must be alive before the listener is removed from it. Nulling the field
         * lets addCallback register a fresh listener later.
         */
        void clearCallbacks() {
            if (view != null) {
                final ViewTreeObserver observer = view.getViewTreeObserver();
                if (observer.isAlive()) {
                    observer.removeOnPreDrawListener(preDrawListener);
                }
            }

            preDrawListener = null;
            sizeCallbacks.clear();
        }

        /**
         * Duplicate callbacks are stored once; at most one pre-draw listener exists at a time,
         * however many callbacks wait.
         */
        void addCallback(SizeReadyCallback cb) {
            int currentWidth = getWidth();
            int currentHeight = getHeight();
            // 当前获取的参数有效,则直接返回
            if (areDimensionsValid(currentWidth, currentHeight)) {
                // Already got dimensions, clearCallbacks and checkCurrentDimens are not
                // necessary.
                cb.onSizeReady(currentWidth, currentHeight);
                return;
            }

            if (!sizeCallbacks.contains(cb)) {
                sizeCallbacks.add(cb);
            }
            if (preDrawListener == null && view != null) {
                final ViewTreeObserver observer = view.getViewTreeObserver();
                preDrawListener = new PreDrawListener(this);
                observer.addOnPreDrawListener(preDrawListener);
            }
        }

        void removeCallback(SizeReadyCallback cb) {
            sizeCallbacks.remove(cb);
        }

        // Holds the determiner weakly so the view tree observer does not keep it alive.
        private static final class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {
            private final WeakReference<SizeDeterminer> sizeDeterminerRef;

            PreDrawListener(SizeDeterminer sizeDeterminer) {
                this.sizeDeterminerRef = new WeakReference<>(sizeDeterminer);
            }

            /**
             * Always returns true so the draw goes ahead; the check runs only as long as the
             * determiner has not been collected.
             */
            @Override
            public boolean onPreDraw() {
                final SizeDeterminer sizeDeterminer = sizeDeterminerRef.get();
                if (sizeDeterminer != null) {
                    sizeDeterminer.checkCurrentDimensions();
                }

                return true;
            }
        }


        /**
         * Returns the larger of display width and height, for example 2400 for a 1080×2400
         * display, or 0 if the window service is missing or the lookup throws.
         */
        private static int getMaxDisplayDimension(Context context) {

            if (maxDisplayLength == null) {
                try {
                    WindowManager windowManager =
                            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
                    if (windowManager != null) {
                        Display display = windowManager.getDefaultDisplay();
                        Point displayDimensions = new Point();
                        display.getSize(displayDimensions);
                        maxDisplayLength = Math.max(displayDimensions.x, displayDimensions.y);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return maxDisplayLength == null ? 0 : maxDisplayLength;
        }

    }
}
