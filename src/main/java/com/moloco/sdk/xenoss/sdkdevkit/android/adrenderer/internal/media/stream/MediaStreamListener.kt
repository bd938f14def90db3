/*
 * Keeps the latest stream status and forwards each report to the collector of statusFlow. Each
 * StreamController call stores the new status first, then invokes the callback installed by the
 * active collection; with no collector the callbacks are null and only status changes.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media.stream

import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import java.io.File

internal class MediaStreamListener(initialStatus: MediaStreamStatus) : StreamController {

    /**
     * Updated before any callback runs, so it reflects the last report even when nobody collects.
     */
    var status: MediaStreamStatus = initialStatus
        private set

    private var onFileListener: ((File) -> Unit)? = null

    private var onProgress: ((File, MediaStreamStatus.Progress) -> Unit)? = null

    private var onCompleteListener: ((MediaStreamStatus.Complete) -> Unit)? = null

    private var onErrorListener: ((MediaStreamStatus.Failure) -> Unit)? = null

    /**
     * Each collection overwrites the shared callbacks, so only the latest collector gets events;
     * the flow never replays status and never closes on Complete or Failure.
     */
    val statusFlow: Flow<MediaStreamStatus> = callbackFlow {

        onFileListener = { file ->
            trySend(
                MediaStreamStatus.InProgress(
                    file = file,
                    progress = MediaStreamStatus.Progress(0, 0)
                )
            )
        }

        onProgress = { file, progress ->
            trySend(
                MediaStreamStatus.InProgress(
                    file = file,
                    progress = progress
                )
            )
        }

        onCompleteListener = { completeStatus ->
            trySend(completeStatus)
        }

        onErrorListener = { error ->
            trySend(error)
        }

        // Detach all listeners once the collector goes away.
        awaitClose {
            onFileListener = null
            onProgress = null
            onCompleteListener = null
            onErrorListener = null
        }
    }

    override fun reportError(error: MediaStreamStatus.Failure) {
        status = error
        onErrorListener?.invoke(error)
    }

    /**
     * For example, Progress(512, 2048) sets status to InProgress(file, Progress(512, 2048)) and
     * emits the same.
     */
    override fun startStream(file: File, progress: MediaStreamStatus.Progress) {
        val progressStatus = MediaStreamStatus.InProgress(file, progress)
        status = progressStatus
        onProgress?.invoke(file, progress)
    }

    override fun reportComplete(result: MediaStreamStatus.Complete) {
        status = result
        onCompleteListener?.invoke(result)
    }
}
