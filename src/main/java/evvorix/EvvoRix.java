/*
 * Fits a fixed world size into the screen: a ScaleType computes the scaled size, the result is
 * centred, and the base class's drawScaled applies it.
 */
package evvorix;

import geometry.Vector2;

import scaling.ScaleType;

import viewport.Viewport;

public class EvvoRix extends BaseEvvoRix {
    private ScaleType scaleType;

    public EvvoRix(ScaleType scaleType, float scaledWidth, float scaledHeight, Viewport viewport) {
        this.scaleType = scaleType;
        setSize(scaledWidth, scaledHeight);
        setViewport(viewport);
    }

    @Override
    public void layout(int offsetX, int offsetY, boolean isLandscape) {
        Vector2 v = this.scaleType.scale(getScaledWidth(), getScaledHeight(), offsetX, offsetY);
        int newWidth = Math.round(v.x);
        int newHeight = Math.round(v.y);
        // Centres the area. With a 1000-wide screen and a scaled width of 800, x = (1000 - 800) /
        // 2 = 100; integer division drops odd half pixels.
        setDrawArea((offsetX - newWidth) / 2, (offsetY - newHeight) / 2, newWidth, newHeight);
        drawScaled(isLandscape);
    }
}
