/*
 * Turns a download exception into the matching MediaSource2 DownloadFailure object, giving callers
 * a fixed failure kind rather than a raw exception.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media

import java.io.IOException
import java.net.SocketException
import java.net.UnknownHostException
import javax.net.ssl.SSLHandshakeException

/**
 * The first matching branch wins, so the three IOException subclasses must stay above IOException
 * or they would become IoFailure; unmatched exceptions become UnknownFailure.
 */
internal fun toFailure(e: Exception) =
    when (e) {
        is UnknownHostException -> MediaSource2.DownloadState.DownloadFailure.UnknownHostFailure
        is SocketException -> MediaSource2.DownloadState.DownloadFailure.SocketFailure
        is SSLHandshakeException -> MediaSource2.DownloadState.DownloadFailure.SslHandshakeFailure
        is IOException -> MediaSource2.DownloadState.DownloadFailure.IoFailure
        is SecurityException -> MediaSource2.DownloadState.DownloadFailure.SecurityFailure
        is CustomException -> MediaSource2.DownloadState.DownloadFailure.CustomFailure
        is NumberFormatException -> MediaSource2.DownloadState.DownloadFailure.NumberFormatFailure
        else -> MediaSource2.DownloadState.DownloadFailure.UnknownFailure
    }
