/*
 * Provides one shared Progress built from two zero longs, so callers reuse a single empty range
 * instead of allocating one each time.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media.stream;

import org.jetbrains.annotations.NotNull;

public final class ZeroByteRange {

    @NotNull
    public static final MediaStreamStatus.Progress zeroRange = new MediaStreamStatus.Progress(0L, 0L);

    @NotNull
    public static final MediaStreamStatus.Progress getZeroRange() {
        return zeroRange;
    }
}
