/*
 * Immutable value holder for four media settings (chunk size, streaming flag, a minimum playable
 * duration on timeout, and a disk cleanup limit), with value-based equals, hashCode and toString
 * so two configs built from the same numbers compare equal.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MediaConfig {
    public final int chunkSize;
    public final boolean isStreamingEnabled;
    public final double minStreamingPlayableDurationOnTimeoutSecs;
    public final int mediaCacheDiskCleanUpLimit;

    /**
     * Nothing is validated here, so zero or negative values are stored as given; the fields are
     * public and final, readable directly or through the getters.
     */
    public MediaConfig(int chunkSize, boolean isStreamingEnabled, double minStreamingPlayableDurationOnTimeoutSecs, int mediaCacheDiskCleanUpLimit) {
        this.chunkSize = chunkSize;
        this.isStreamingEnabled = isStreamingEnabled;
        this.minStreamingPlayableDurationOnTimeoutSecs = minStreamingPlayableDurationOnTimeoutSecs;
        this.mediaCacheDiskCleanUpLimit = mediaCacheDiskCleanUpLimit;
    }

    public final int getChunkSize() {
        return this.chunkSize;
    }

    public final double getMinStreamingPlayableDurationOnTimeoutSecs() {
        return this.minStreamingPlayableDurationOnTimeoutSecs;
    }

    public final int getMediaCacheDiskCleanUpLimit() {
        return this.mediaCacheDiskCleanUpLimit;
    }

    public final boolean isStreamingEnabled() {
        return this.isStreamingEnabled;
    }

    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof MediaConfig)) {
            return false;
        }
        MediaConfig mediaConfig = (MediaConfig) other;
        // Double.compare rather than != makes NaN equal to itself and tells 0.0 from -0.0,
        // matching Double.hashCode so that equal configs hash alike.
        if (this.chunkSize != mediaConfig.chunkSize || this.isStreamingEnabled != mediaConfig.isStreamingEnabled || Double.compare(this.minStreamingPlayableDurationOnTimeoutSecs, mediaConfig.minStreamingPlayableDurationOnTimeoutSecs) != 0) {
            return false;
        }
        return this.mediaCacheDiskCleanUpLimit == mediaConfig.mediaCacheDiskCleanUpLimit;
    }

    public int hashCode() {
        // Folds the fields in declaration order with multiplier 31, the boolean as 1 or 0; e.g.
        // chunkSize 1, false, 0.0 and limit 2 give ((1*31+0)*31+0)*31+2 = 29793, and int overflow
        // wraps silently for large values.
        int hashCode = ((((this.chunkSize * 31) + (this.isStreamingEnabled ? 1 : 0)) * 31) + Double.hashCode(this.minStreamingPlayableDurationOnTimeoutSecs)) * 31;
        return hashCode + this.mediaCacheDiskCleanUpLimit;
    }

    @NotNull
    public String toString() {
        return "MediaConfig(chunkSize=" + this.chunkSize + ", isStreamingEnabled=" + this.isStreamingEnabled + ", minStreamingPlayableDurationOnTimeoutSecs=" + this.minStreamingPlayableDurationOnTimeoutSecs + ", mediaCacheDiskCleanUpLimit=" + this.mediaCacheDiskCleanUpLimit + ')';
    }
}
