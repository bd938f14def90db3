/*
 * Two renderer events; getAllEvents builds a fresh array of both on each call.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.dec;

public enum RenderEvent {
    DisplayStarted,
    ClickThrough;

    public static final RenderEvent[] getAllEvents() {
        return new RenderEvent[]{DisplayStarted, ClickThrough};
    }
}
