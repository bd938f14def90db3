package ad.core;

import android.content.Context;
import android.graphics.Rect;

/**
 * Keeps the sizes and positions that MRAID reports: the screen, the root view (the largest size an
 * ad may take), the ad view now and at first show. Setters take pixels; the rects handed to the
 * ad's JavaScript are in density-independent pixels.
 */
public class PositionCalculator {
    private final float density;
    private final Rect screen = new Rect();
    private final Rect root = new Rect();
    private final Rect view = new Rect();
    private final Rect defaultPosition = new Rect();
    private Rect current = new Rect();
    private Rect defaultRect;

    public PositionCalculator(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    public float getDensity() {
        return density;
    }

    public Rect getDefaultRect() {
        return defaultRect;
    }

    public void setDefaultRect(Rect rect) {
        defaultRect = rect;
    }

    public void setScreenSize(int width, int height) {
        screen.set(0, 0, width, height);
    }

    public void setRootPosition(int x, int y, int width, int height) {
        root.set(x, y, x + width, y + height);
    }

    public void setViewPosition(int x, int y, int width, int height) {
        view.set(x, y, x + width, y + height);
    }

    public void setDefaultPosition(int x, int y, int width, int height) {
        defaultPosition.set(x, y, x + width, y + height);
    }

    public Rect getMaxSize() {
        return toDp(root);
    }

    public Rect getCurrentRect() {
        return toDp(view);
    }

    public void setCurrentRect(Rect rect) {
        current = new Rect(rect);
    }

    public Rect getViewportState() {
        return toDp(screen);
    }

    public Rect getPlacementRect() {
        return new Rect(current);
    }

    public Rect getDefaultState() {
        return toDp(defaultPosition);
    }

    private Rect toDp(Rect px) {
        return new Rect((int) (px.left / density), (int) (px.top / density),
                (int) (px.right / density), (int) (px.bottom / density));
    }
}
