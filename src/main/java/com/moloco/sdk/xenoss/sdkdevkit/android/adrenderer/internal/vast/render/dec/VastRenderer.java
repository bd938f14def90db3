/*
 * Combines BaseRenderer and RenderCallbacks, exposing RenderEvent values through getEvents as
 * AbTestRequests, plus a dispose call.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.dec;

import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.RenderCallbacks;

import org.jetbrains.annotations.NotNull;

import flow.AbTestRequests;

public interface VastRenderer extends BaseRenderer, RenderCallbacks {
    @NotNull
    AbTestRequests<RenderEvent> getEvents();

    void dispose();
}
