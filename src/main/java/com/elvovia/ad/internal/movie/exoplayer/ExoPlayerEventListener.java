/*
 * Bridges an ExoPlayer to an ExoPlayerCallback: the constructor registers the listener on the
 * player, playback state changes become onBuffering, onEnded or onReady calls, and player errors
 * are translated to the SDK's ErrorCode and reported through onError. A main-looper handler runs a
 * stall check that polls every 500 ms and reports a stall timeout once its token's deadline has
 * passed. cancelStallCheck removes the callbacks posted under pendingStallCheck and clears that
 * field.
 */
package com.elvovia.ad.internal.movie.exoplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import com.elvovia.ad.internal.ErrorCode;
import com.elvovia.ad.internal.ErrorInfo;
import com.elvovia.ad.internal.view.MovieViewHolder;

public final class ExoPlayerEventListener implements Player.Listener {
    public final ExoPlayer player;
    public final Handler handler;
    public final MovieViewHolder view;
    public final Long timeout;
    public final ExoPlayerCallback listener;
    /**
     * Token of the stall check whose callbacks cancelStallCheck removes; null when no check is
     * tracked.
     */
    public StallCheckToken pendingStallCheck;

    public ExoPlayerEventListener(
            final ExoPlayer player,
            final MovieViewHolder view,
            final Long timeout,
            final ExoPlayerCallback listener) {
        this.player = player;
        // The listener is added to the player here, and nothing in this class removes it again.
        this.player.addListener(this);
        // The handler runs on the main looper whichever thread constructs the listener, so stall
        // checks and their removal are queued on the main thread.
        this.handler = new Handler(Looper.getMainLooper());
        this.view = view;
        this.timeout = timeout;
        this.listener = listener;
        this.pendingStallCheck = null;
    }

    public final void cancelStallCheck() {
        // Removal is keyed by the token object: removeCallbacksAndMessages drops every callback
        // and message posted with that object, including repeated checkStall posts made with the
        // same token. Clearing the field makes a second call do nothing.
        if (pendingStallCheck != null) {
            handler.removeCallbacksAndMessages(pendingStallCheck);
            pendingStallCheck = null;
        }
    }

    @Override
    public final void onPlaybackStateChanged(final int state) {
        // Only buffering, ended and ready reach the callback; idle and any other value produce no
        // callback.
        switch (state) {
            case Player.STATE_BUFFERING:
                listener.onBuffering();
                break;
            case Player.STATE_ENDED:
                listener.onEnded();
                break;
            case Player.STATE_READY:
                listener.onReady();
                break;
            case Player.STATE_IDLE:
            default:
                String.format("onPlaybackStateChanged: %d", state);
                break;
        }
    }

    @Override
    public final void onPlayerError(PlaybackException playbackException) {
        final ErrorCode exoPlayerErrorCode;
        // Each handled PlaybackException code maps to the ErrorCode constant with the matching
        // EXO_PLAYER_ERROR_CODE_ suffix, so the reported code keeps the library's category.
        // Example: ERROR_CODE_IO_BAD_HTTP_STATUS becomes EXO_PLAYER_ERROR_CODE_IO_BAD_HTTP_STATUS.
        switch (playbackException.errorCode) {
            // General codes: unspecified, remote error, behind live window, timeout and failed
            // runtime check.
            case PlaybackException.ERROR_CODE_UNSPECIFIED:
                exoPlayerErrorCode = ErrorCode.EXO_PLAYER_ERROR_CODE_UNSPECIFIED;
                break;
            case PlaybackException.ERROR_CODE_REMOTE_ERROR:
                exoPlayerErrorCode = ErrorCode.EXO_PLAYER_ERROR_CODE_REMOTE_ERROR;
                break;
            case PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW:
                exoPlayerErrorCode = ErrorCode.EXO_PLAYER_ERROR_CODE_BEHIND_LIVE_WINDOW;
                break;
            case PlaybackException.ERROR_CODE_TIMEOUT:
                exoPlayerErrorCode = ErrorCode.EXO_PLAYER_ERROR_CODE_TIMEOUT;
                break;
            case PlaybackException.ERROR_CODE_FAILED_RUNTIME_CHECK:
                exoPlayerErrorCode =
                        ErrorCode.EXO_PLAYER_ERROR_CODE_FAILED_RUNTIME_CHECK;
                break;
            // Input and output codes, covering network connection failures and timeouts, HTTP
            // content type and status, missing files, permissions, cleartext traffic and read
            // position.
            case PlaybackException.ERROR_CODE_IO_UNSPECIFIED:
                exoPlayerErrorCode =
                        ErrorCode.EXO_PLAYER_ERROR_CODE_IO_UNSPECIFIED;
                break;
            case PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED:
                exoPlayerErrorCode =
                        ErrorCode.EXO_PLAYER_ERROR_CODE_IO_NETWORK_CONNECTION_FAILED;
                break;
            case PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT:
                exoPlayerErrorCode =
                        ErrorCode.EXO_PLAYER_ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT;
                break;
            case PlaybackException.ERROR_CODE_IO_INVALID_HTTP_CONTENT_TYPE:
                exoPlayerErrorCode =
                        ErrorCode.EXO_PLAYER_ERROR_CODE_IO_INVALID_HTTP_CONTENT_TYPE;
                break;
            case PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS:
                exoPlayerErrorCode =
                        ErrorCode.EXO_PLAYER_ERROR_CODE_IO_BAD_HTTP_STATUS;
                break;
            case PlaybackException.ERROR_CODE_IO_FILE_NOT_FOUND:
                exoPlayerErrorCode =
                        ErrorCode.EXO_PLAYER_ERROR_CODE_IO_FILE_NOT_FOUND;
                break;
            case PlaybackException.ERROR_CODE_IO_NO_PERMISSION:
                exoPlayerErrorCode = ErrorCode.EXO_PLAYER_ERROR_CODE_IO_NO_PERMISSION;
                break;
            case PlaybackException.ERROR_CODE_IO_CLEARTEXT_NOT_PERMITTED:
                exoPlayerErrorCode =
                        ErrorCode.EXO_PLAYER_ERROR_CODE_IO_CLEARTEXT_NOT_PERMITTED;
                break;
            case PlaybackException.ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE:
                exoPlayerErrorCode =
                        ErrorCode.EXO_PLAYER_ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE;
                break;
            // Container and manifest parsing codes, each either malformed or unsupported.
            case PlaybackException.ERROR_CODE_PARSING_CONTAINER_MALFORMED:
                exoPlayerErrorCode =
                        ErrorCode.EXO_PLAYER_ERROR_CODE_PARSING_CONTAINER_MALFORMED;
                break;
            case PlaybackException.ERROR_CODE_PARSING_MANIFEST_MALFORMED:
                exoPlayerErrorCode =
                        ErrorCode.EXO_PLAYER_ERROR_CODE_PARSING_MANIFEST_MALFORMED;
                break;
            case PlaybackException.ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED:
                exoPlayerErrorCode =
                        ErrorCode.EXO_PLAYER_ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED;
                break;
            case PlaybackException.ERROR_CODE_PARSING_MANIFEST_UNSUPPORTED:
                exoPlayerErrorCode =
                        ErrorCode.EXO_PLAYER_ERROR_CODE_PARSING_MANIFEST_UNSUPPORTED;
                break;
            // Decoder setup, query and decoding failures, including formats beyond the device's
            // capabilities.
            case PlaybackException.ERROR_CODE_DECODER_INIT_FAILED:
                exoPlayerErrorCode =
                        ErrorCode.EXO_PLAYER_ERROR_CODE_DECODER_INIT_FAILED;
                break;
            case PlaybackException.ERROR_CODE_DECODER_QUERY_FAILED:
                exoPlayerErrorCode =
                        ErrorCode.EXO_PLAYER_ERROR_CODE_DECODER_QUERY_FAILED;
                break;
            case PlaybackException.ERROR_CODE_DECODING_FAILED:
                exoPlayerErrorCode =
                        ErrorCode.EXO_PLAYER_ERROR_CODE_DECODING_FAILED;
                break;
            case PlaybackException.ERROR_CODE_DECODING_FORMAT_EXCEEDS_CAPABILITIES:
                exoPlayerErrorCode =
                        ErrorCode
                                .EXO_PLAYER_ERROR_CODE_DECODING_FORMAT_EXCEEDS_CAPABILITIES;
                break;
            case PlaybackException.ERROR_CODE_DECODING_FORMAT_UNSUPPORTED:
                exoPlayerErrorCode =
                        ErrorCode.EXO_PLAYER_ERROR_CODE_DECODING_FORMAT_UNSUPPORTED;
                break;
            // Audio track initialisation and write failures.
            case PlaybackException.ERROR_CODE_AUDIO_TRACK_INIT_FAILED:
                exoPlayerErrorCode =
                        ErrorCode.EXO_PLAYER_ERROR_CODE_AUDIO_TRACK_INIT_FAILED;
                break;
            case PlaybackException.ERROR_CODE_AUDIO_TRACK_WRITE_FAILED:
                exoPlayerErrorCode =
                        ErrorCode.EXO_PLAYER_ERROR_CODE_AUDIO_TRACK_WRITE_FAILED;
                break;
            // DRM codes, from scheme support through provisioning, licence acquisition and expiry,
            // content errors and device revocation.
            case PlaybackException.ERROR_CODE_DRM_UNSPECIFIED:
                exoPlayerErrorCode = ErrorCode.EXO_PLAYER_ERROR_CODE_DRM_UNSPECIFIED;
                break;
            case PlaybackException.ERROR_CODE_DRM_SCHEME_UNSUPPORTED:
                exoPlayerErrorCode =
                        ErrorCode.EXO_PLAYER_ERROR_CODE_DRM_SCHEME_UNSUPPORTED;
                break;
            case PlaybackException.ERROR_CODE_DRM_PROVISIONING_FAILED:
                exoPlayerErrorCode =
                        ErrorCode.EXO_PLAYER_ERROR_CODE_DRM_PROVISIONING_FAILED;
                break;
            case PlaybackException.ERROR_CODE_DRM_CONTENT_ERROR:
                exoPlayerErrorCode = ErrorCode.EXO_PLAYER_ERROR_CODE_DRM_CONTENT_ERROR;
                break;
            case PlaybackException.ERROR_CODE_DRM_LICENSE_ACQUISITION_FAILED:
                exoPlayerErrorCode =
                        ErrorCode.EXO_PLAYER_ERROR_CODE_DRM_LICENSE_ACQUISITION_FAILED;
                break;
            case PlaybackException.ERROR_CODE_DRM_DISALLOWED_OPERATION:
                exoPlayerErrorCode =
                        ErrorCode.EXO_PLAYER_ERROR_CODE_DRM_DISALLOWED_OPERATION;
                break;
            case PlaybackException.ERROR_CODE_DRM_SYSTEM_ERROR:
                exoPlayerErrorCode = ErrorCode.EXO_PLAYER_ERROR_CODE_DRM_SYSTEM_ERROR;
                break;
            case PlaybackException.ERROR_CODE_DRM_DEVICE_REVOKED:
                exoPlayerErrorCode =
                        ErrorCode.EXO_PLAYER_ERROR_CODE_DRM_DEVICE_REVOKED;
                break;
            case PlaybackException.ERROR_CODE_DRM_LICENSE_EXPIRED:
                exoPlayerErrorCode =
                        ErrorCode.EXO_PLAYER_ERROR_CODE_DRM_LICENSE_EXPIRED;
                break;
            // Any code without a case above, such as a custom code, becomes
            // EXO_PLAYER_UNKNOWN_ERROR_CODE instead of failing the mapping.
            default:
                exoPlayerErrorCode = ErrorCode.EXO_PLAYER_UNKNOWN_ERROR_CODE;
                break;
        }
        // ErrorInfo carries the mapped code and the original exception in its third argument, with
        // the other two left null, so the callback can still reach the exception's message and
        // cause.
        listener.onError(new ErrorInfo(exoPlayerErrorCode, null, playbackException, null));
    }

    /**
     * Polls until the deadline has passed; the comparison is strict, so a check at exactly the
     * deadline reschedules. Example: with a deadline of 10,000 ms of uptime, a check at 9,800
     * reposts for about 10,300, and that check finds 10,300 > 10,000 and reports
     * FIVE_EXO_PLAYER_ERROR_STALL_TIMEOUT once, without posting again.
     */
    public final void checkStall(final StallCheckToken token) {
        if (SystemClock.uptimeMillis() > token.deadline) {
            listener.onError(new ErrorInfo(
                    ErrorCode.FIVE_EXO_PLAYER_ERROR_STALL_TIMEOUT, null, null, null));
        } else {
            // The repost uses the token object as its Handler token so cancelStallCheck can remove
            // it. It schedules on SystemClock.uptimeMillis, the same clock as the deadline
            // comparison and as Handler.postAtTime, which leaves out deep sleep, so token.deadline
            // has to be an uptime value.
            handler.postAtTime(() -> checkStall(token), token, SystemClock.uptimeMillis() + 500);
        }
    }
}
