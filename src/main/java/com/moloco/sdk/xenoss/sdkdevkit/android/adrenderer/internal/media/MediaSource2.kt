package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media

import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media.stream.MediaStreamStatus
import kotlinx.coroutines.flow.Flow
import java.io.File

/**
 * Base media source abstraction.
 */
interface MediaSource2 {

    /**
     * Returns the current download state for a given media URL.
     *
     * Use this to check whether the media file is ready or the download has failed.
     */
    suspend fun getState(url: String): DownloadState?

    /**
     * Downloads media from the given URL, caching it locally under [cacheKey].
     */
    suspend fun downloadStream(
        url: String,
        cacheKey: String,
    ) : MediaStreamStatus?

    fun openStream(url: String): MediaStreamStatus

    /**
     * Flow form of openStream: a stream of statuses for url instead of a single snapshot.
     */
    fun streamStatusFlow(url: String): Flow<MediaStreamStatus>

    /**
     * Sealed, so a when over it must cover FileReady and DownloadFailure; a null from getState
     * falls outside both.
     */
    sealed class DownloadState {
        class FileReady(val file: File) : DownloadState()

        // Every failure is a stateless singleton, so match with is or by identity; none carries
        // the cause or a message.
        sealed class DownloadFailure : DownloadState() {
            object CancelledFailure : DownloadFailure()
            object TimeoutFailure : DownloadFailure()
            object DiskFailure : DownloadFailure()
            object HttpFailure : DownloadFailure()
            object RedirectFailure : DownloadFailure()
            object IoFailure : DownloadFailure()
            object SecurityFailure : DownloadFailure()
            object InterruptedFailure : DownloadFailure()
            object SocketFailure : DownloadFailure()
            object SslHandshakeFailure : DownloadFailure()
            object ResponseFailure : DownloadFailure()
            object NumberFormatFailure : DownloadFailure()
            object CustomFailure : DownloadFailure()
            object UnauthorizedFailure : DownloadFailure()
            object NotFoundFailure : DownloadFailure()
            object ServerFailure : DownloadFailure()
            object UnknownHostFailure : DownloadFailure()
            object UnknownFailure : DownloadFailure()
        }
    }
}
