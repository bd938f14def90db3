/*
 * Receives three stream signals: startStream with a file and a starting Progress, reportComplete
 * with a Complete status, and reportError with a Failure status.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media.stream;

import java.io.File;

import org.jetbrains.annotations.NotNull;

public interface StreamController {
    void reportComplete(@NotNull MediaStreamStatus.Complete complete);

    void startStream(@NotNull File file, @NotNull MediaStreamStatus.Progress progress);

    void reportError(@NotNull MediaStreamStatus.Failure failure);
}
