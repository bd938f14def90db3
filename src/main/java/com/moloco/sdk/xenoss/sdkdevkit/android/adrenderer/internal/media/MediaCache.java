/*
 * Declares cache checks on a File through isCached and isValid, and a downloadMedia call that
 * takes a Continuation typed on MediaSource2.DownloadState yet returns a plain nullable Object.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media;

import java.io.File;

import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media.stream.StreamController;

import coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MediaCache {
    boolean isCached(@NotNull File file);

    @Nullable
    Object downloadMedia(@NotNull String url, @NotNull File file, @NotNull String fileName, @Nullable StreamController streamController, @NotNull Continuation<? super MediaSource2.DownloadState> continuation);

    boolean isValid(@NotNull File file);
}
