/*
 * Holds one shared default MediaConfig: chunk size 512000, streaming off, timeout minimum 1.0, and
 * cleanup limit 200*1024*1024, which is 209715200.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media;

import org.jetbrains.annotations.NotNull;

public final class DefaultMediaConfig {

    @NotNull
    public static final MediaConfig defaultConfig = new MediaConfig(512000, false, 1.0d, 200 * 1024 * 1024);

    @NotNull
    public static final MediaConfig getDefaultConfig() {
        return defaultConfig;
    }
}
