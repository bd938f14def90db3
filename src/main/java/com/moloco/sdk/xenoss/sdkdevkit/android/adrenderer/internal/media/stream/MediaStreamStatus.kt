/*
 * Describes a media stream's state: in progress with byte counts, finished with its file, or
 * failed with a DownloadFailure kind.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media.stream

import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media.MediaSource2
import java.io.File

sealed class MediaStreamStatus {

    data class InProgress(
        val file: File,
        val progress: Progress,
    ) : MediaStreamStatus()

    data class Complete(
        val file: File,
    ) : MediaStreamStatus()

    data class Failure(
        val failure: MediaSource2.DownloadState.DownloadFailure,
    ) : MediaStreamStatus()

    /**
     * Byte counts are Long, so sizes beyond Int range fit.
     */
    data class Progress(
        val bytesDownloaded: Long,
        val totalBytes: Long
    )
}
