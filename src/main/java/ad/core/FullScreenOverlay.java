/*
 * Shows a translucent full-screen layer holding a LoadingView by adding it straight to the
 * WindowManager. show builds the layout lazily and adds it to the window, while dismiss and
 * removeImmediately take it off and null rootLayout, so the next show builds a fresh layout around
 * the same LoadingView. The back key and a touch release both call dismiss, and settings such as
 * focusability only take effect on the next show.
 */
package ad.core;

import android.content.Context;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.dravavo.loading.LoadingView;

public class FullScreenOverlay {
    private Context context;
    private LoadingView messageView;
    private OverlayLayout rootLayout;
    /**
     * ARGB with an alpha of 0x55 over black, which dims the screen behind the overlay.
     */
    private int backgroundColor = 0x55000000;
    private boolean dismissOnTouch = true;
    private boolean focusable = true;

    public FullScreenOverlay(Context context) {
        this.context = context;
        // Created once and reused across every show, so text and icon set earlier persist.
        messageView = new LoadingView(context);
    }

    public void dismiss() {
        try {
            if (rootLayout == null) {
                return;
            }
            // "window" is the WINDOW_SERVICE name.
            WindowManager windowManager = (WindowManager) context.getSystemService("window");
            windowManager.removeView(rootLayout);
            if (messageView != null) {
                messageView.clearAnimation();
            }
            // The loading view must leave the old layout before it is added to a new one on the
            // next show, because a view that already has a parent cannot be added again.
            rootLayout.removeView(messageView);
            rootLayout = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeImmediately() {
        try {
            if (rootLayout == null) {
                return;
            }
            // Clearing the children also detaches the loading view, so a later show can reuse it;
            // removeViewImmediate removes the window synchronously.
            rootLayout.removeAllViews();
            WindowManager windowManager = (WindowManager) context.getSystemService("window");
            windowManager.removeViewImmediate(rootLayout);
            rootLayout = null;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public void setDismissOnTouch(boolean dismissOnTouch) {
        this.dismissOnTouch = dismissOnTouch;
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void show() {
        try {
            // If the overlay is already shown, rootLayout is reused and the window manager refuses
            // the second add, which is caught below.
            if (rootLayout == null) {
                rootLayout = new OverlayLayout(context);
                rootLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
                rootLayout.setGravity(Gravity.CENTER);
                rootLayout.setBackgroundColor(backgroundColor);
                rootLayout.addView(messageView);
            }
            WindowManager windowManager = (WindowManager) context.getSystemService("window");
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.height = -1;
            layoutParams.width = -1;
            // 1 is PixelFormat.RGBA_8888, which keeps the alpha channel for the dimmed background.
            layoutParams.format = 1;
            if (!focusable) {
                // 8 is FLAG_NOT_FOCUSABLE; such a window gets no key events, so the back-key
                // dismissal below does not fire.
                layoutParams.flags = 8;
            }
            windowManager.addView(rootLayout, layoutParams);
            messageView.startRotation();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public void setIcon(int iconRes) {
        messageView.setIcon(iconRes);
    }

    public void setFocusable(boolean focusable) {
        this.focusable = focusable;
    }

    private class OverlayLayout extends LinearLayout {
        public OverlayLayout(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            // 4 is KEYCODE_BACK; both the down and up events reach here, and the second dismiss
            // returns early because rootLayout is already null.
            if (event.getKeyCode() == 4) {
                FullScreenOverlay.this.dismiss();
            }
            return super.dispatchKeyEvent(event);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // 1 is ACTION_UP; returning true consumes every touch, so nothing beneath the overlay
            // receives input even when touch dismissal is off.
            if (dismissOnTouch && event.getAction() == 1) {
                FullScreenOverlay.this.dismiss();
            }
            return true;
        }
    }
}
