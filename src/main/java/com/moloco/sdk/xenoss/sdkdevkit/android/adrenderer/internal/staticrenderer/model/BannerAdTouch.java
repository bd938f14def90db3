/*
 * Immutable record of one touch on a banner view: the view's position and size plus the touch
 * coordinates, all as ints, with value-based equals, hashCode and toString.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.staticrenderer.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BannerAdTouch {
    public final int touchX;
    public final int touchY;
    public final int viewPositionX;
    public final int viewPositionY;
    public final int viewSizeHeight;
    public final int viewSizeWidth;

    /**
     * Parameter order is position X, position Y, height, width, touch X, touch Y, which differs
     * from the field declaration order; since all six are int, a swapped argument still compiles.
     */
    public BannerAdTouch(int viewPositionX, int viewPositionY, int viewSizeHeight, int viewSizeWidth, int touchX, int touchY) {
        this.viewPositionX = viewPositionX;
        this.viewPositionY = viewPositionY;
        this.viewSizeHeight = viewSizeHeight;
        this.viewSizeWidth = viewSizeWidth;
        this.touchX = touchX;
        this.touchY = touchY;
    }

    public final int getViewSizeWidth() {
        return this.viewSizeWidth;
    }

    public final int getTouchX() {
        return this.touchX;
    }

    public final int getViewPositionX() {
        return this.viewPositionX;
    }

    public final int getTouchY() {
        return this.touchY;
    }

    public final int getViewPositionY() {
        return this.viewPositionY;
    }

    public final int getViewSizeHeight() {
        return this.viewSizeHeight;
    }

    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof BannerAdTouch)) {
            return false;
        }
        BannerAdTouch bannerAdTouch = (BannerAdTouch) other;
        // Two touches are equal only when all six values match exactly; no tolerance is applied to
        // nearby coordinates.
        if (this.viewPositionX != bannerAdTouch.viewPositionX || this.viewPositionY != bannerAdTouch.viewPositionY || this.viewSizeHeight != bannerAdTouch.viewSizeHeight || this.viewSizeWidth != bannerAdTouch.viewSizeWidth || this.touchX != bannerAdTouch.touchX || this.touchY != bannerAdTouch.touchY) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        // Folds the six fields in constructor order with multiplier 31; e.g. viewPositionX 1,
        // touchY 2 and the rest 0 give 1*31^5+2 = 28629153.
        return (((((((((this.viewPositionX * 31) + this.viewPositionY) * 31) + this.viewSizeHeight) * 31) + this.viewSizeWidth) * 31) + this.touchX) * 31) + this.touchY;
    }

    @NotNull
    public String toString() {
        // Lists fields in constructor order, which helps confirm the height-before-width argument
        // order when debugging.
        return "BannerAdTouch(viewPositionX=" + this.viewPositionX + ", viewPositionY=" + this.viewPositionY + ", viewSizeHeight=" + this.viewSizeHeight + ", viewSizeWidth=" + this.viewSizeWidth + ", touchX=" + this.touchX + ", touchY=" + this.touchY + ')';
    }
}
