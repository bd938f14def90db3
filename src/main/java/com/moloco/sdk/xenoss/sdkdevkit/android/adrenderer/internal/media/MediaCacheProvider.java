/*
 * Supplies two cache locations, media and stream, each returned as a Result typed on File and
 * SdkError.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media;

import com.moloco.sdk.internal.Result;
import com.moloco.sdk.internal.SdkError;

import java.io.File;

import org.jetbrains.annotations.NotNull;

public interface MediaCacheProvider {
    @NotNull
    Result<File, SdkError> getMediaCache();

    @NotNull
    Result<File, SdkError> getStreamCache();
}
