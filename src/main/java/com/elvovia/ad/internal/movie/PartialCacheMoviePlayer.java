/*
 * Plays a movie from a partially cached source by pulling audio and video samples from a
 * PartialCacheLoader into two buffers held by one BufferState, which the audio and video renderers
 * also receive on the player looper. Most control calls (initialize, prepare, start, pause, mute)
 * are posted as tasks to playerHandler, so they run on that looper in call order, while
 * setEventListener jumps ahead of the queue. The integer state field steers the flow:
 * resumeIfBuffered leaves buffering once enough data lies ahead of the current position, resume
 * re-enters buffering, and setSurface swaps the video output. View updates go through the view
 * holder's handler and owner notifications through a main-looper handler.
 */
package com.elvovia.ad.internal.movie;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.TextureView;

import com.elvovia.ad.internal.movie.partialcache.InputBufferAndFormat;
import com.elvovia.ad.internal.movie.partialcache.PartialCacheLoader;

public final class PartialCacheMoviePlayer implements MoviePlayer, SurfaceListener {
    public final TextureViewSurface renderer;
    public final com.elvovia.ad.internal.movie.partialcache.PartialCacheLoader loader;
    public final com.elvovia.ad.internal.movie.partialcache.PlayerStateController stateController;
    public final com.elvovia.ad.internal.movie.partialcache.audio.AudioRenderer audioLoader;
    public final com.elvovia.ad.internal.movie.partialcache.video.VideoRenderer videoLoader;
    public final com.elvovia.ad.internal.movie.partialcache.audio.AudioBuffer audioBuffer;
    public final com.elvovia.ad.internal.movie.partialcache.video.VideoBuffer videoBuffer;
    public final com.elvovia.ad.internal.movie.partialcache.BufferState bufferState;
    public final Handler playerHandler;

    /* Playback state, kept as a raw number. */
    public int state;
    /**
     * Lead time added to the current position before buffering may end; it is 1000 times the
     * configured bufferMs, so the default of 2000 gives 2,000,000 and a bufferMs of 500 gives
     * 500,000.
     */
    public final long maxBufferMillis;

    public long lastPositionMillis;
    /* Token of the pending tasks on playerHandler; they are removed once enough data is buffered. */
    public Object pendingToken;

    public final Handler mainHandler;
    public final com.elvovia.ad.internal.ad.MovieSetting ad;
    public final com.elvovia.ad.internal.view.PlayerContainer container;
    public final com.elvovia.ad.internal.view.MovieViewHolder viewHolder;

    public PartialCacheMoviePlayer(
            final com.elvovia.ad.internal.view.PlayerContainer container,
            final com.elvovia.ad.internal.cache.CacheManager cacheManager,
            com.elvovia.ad.internal.context.AdContext adContext,
            final com.elvovia.ad.internal.http.movcache.MovieCacheHandle movieCacheHandle,
            final com.elvovia.ad.internal.view.MovieViewHolder viewHolder,
            final TextureView view,
            final Looper playerLooper,
            final com.elvovia.ad.internal.logger.Logger logger) {
        System.identityHashCode(this);

        mainHandler = new Handler(Looper.getMainLooper());

        // The player starts in state 1 with no token, so nothing is pending until tasks are
        // registered under pendingToken.
        state = 1;
        pendingToken = null;
        playerHandler = new Handler(playerLooper);

        this.container = container;
        maxBufferMillis = 1000L * (adContext.adDefinition.movieBuffer == null ? 2000 : adContext.adDefinition.movieBuffer.bufferMs);
        ad = adContext.adDefinition.movieSetting;
        this.viewHolder = viewHolder;
        // The view holder's initial view task is queued on its own handler before any renderer,
        // loader or buffer is created.
        this.viewHolder.handler.post(new com.elvovia.ad.internal.view.InitialViewTask(this.viewHolder));
        renderer = new TextureViewSurface(view, logger);
        // Notified flag, listener and listener handler are set inside one block on the renderer's
        // lock, so any code holding that lock sees the three values change together; the handler
        // handed over is playerHandler.
        synchronized (renderer.lock) {
            renderer.notified = false;
            renderer.listener = this;
            renderer.listenerHandler = playerHandler;
        }

        // The loader receives this player and the player looper; it is the source that
        // hasBufferedUntil reads audio and video samples from.
        loader = new com.elvovia.ad.internal.movie.partialcache.PartialCacheLoader(
                logger,
                cacheManager,
                adContext,
                movieCacheHandle,
                this,
                playerLooper);
        stateController = new com.elvovia.ad.internal.movie.partialcache.PlayerStateController(this);
        audioBuffer = new com.elvovia.ad.internal.movie.partialcache.audio.AudioBuffer();
        videoBuffer = new com.elvovia.ad.internal.movie.partialcache.video.VideoBuffer();
        // The same BufferState instance is handed to both renderers and is read in this class for
        // positionUs, videoDecoder and videoOutput.
        bufferState = new com.elvovia.ad.internal.movie.partialcache.BufferState(audioBuffer, videoBuffer);
        audioLoader = new com.elvovia.ad.internal.movie.partialcache.audio.AudioRenderer(
                this.playerHandler.getLooper(), bufferState, this);
        videoLoader = new com.elvovia.ad.internal.movie.partialcache.video.VideoRenderer(
                this.playerHandler.getLooper(), bufferState, this);
    }

    /**
     * Ends buffering once both buffers cover positionUs plus maxBufferMillis. Example: positionUs
     * 3,000,000 with the default 2,000,000 gives a target of 5,000,000; if either buffer stays
     * short nothing changes and a later call has to try again.
     */
    public static void resumeIfBuffered(
            final PartialCacheMoviePlayer player,
            final com.elvovia.ad.internal.movie.partialcache.BufferState bufferState) {
        if (player.hasBufferedUntil(bufferState.positionUs + player.maxBufferMillis)) {
            // Tasks registered under the token are removed before the state moves, so they never
            // run after buffering has ended.
            if (player.pendingToken != null) {
                player.playerHandler.removeCallbacksAndMessages(player.pendingToken);
                player.pendingToken = null;
            }
            // State 11 becomes 6 and asks the renderer for a surface; state 12 becomes 5 without
            // one; any other state only has its pending tasks cleared. Both changing branches post
            // the buffering-end view task and the owner's BufferingEndTask.
            if (player.state == 11) {
                player.state = 6;
                player.renderer.requestSurface();
                player.viewHolder.handler.post(
                        new com.elvovia.ad.internal.view.BufferingEndViewTask(player.viewHolder));
                player.mainHandler.post(new BufferingEndTask(player));
            } else if (player.state == 12) {
                player.state = 5;
                player.viewHolder.handler.post(
                        new com.elvovia.ad.internal.view.BufferingEndViewTask(player.viewHolder));
                player.mainHandler.post(new BufferingEndTask(player));
            }
        }
    }

    @Override
    public final void initialize() {
        // Posting rather than calling directly keeps initialize, prepare and start in call order
        // on the player looper.
        playerHandler.post(new PlayerThreadTask(this, new InitializeTask(this)));
    }

    @Override
    public final void prepare() {
        playerHandler.post(new PlayerThreadTask(this, new PrepareTask(this)));
    }

    @Override
    public final void start() {
        playerHandler.post(new PlayerThreadTask(this, new StartTask(this)));
    }

    @Override
    public final void resume() {
        // The switch matches the ordinal of state, not the raw value. Cases 6, 7 and 8 restart
        // buffering in state 6 and refresh the audio renderer; case 3 keeps state 3; every other
        // value returns before the video renderer is touched.
        switch (com.elvovia.ad.EnumHelper.ordinalOf(state)) {
            case 6:  // fall-through
            case 7:  // fall through
            case 8:
                state = 6;
                stateController.onBufferingStart();
                viewHolder.handler.post(new com.elvovia.ad.internal.view.BufferingStartViewTask(viewHolder));
                audioLoader.update(bufferState);
                break;
            case 3:
                state = 3;
                break;
            default:
                return;
        }
        // Reached only from the two matched branches; the static VideoRenderer.update works on the
        // shared BufferState rather than on videoLoader.
        com.elvovia.ad.internal.movie.partialcache.video.VideoRenderer.update(bufferState);
    }

    @Override
    public final void pause() {
        final PauseTask pause = new PauseTask(this);
        playerHandler.post(new PlayerThreadTask(this, pause));
    }

    @Override
    public final int getCurrentPosition() {
        // Microseconds to milliseconds with truncation, e.g. positionUs 2,345,678 returns 2345.
        return (int) (bufferState.positionUs / 1000);
    }

    public final void setEventListener(final com.elvovia.ad.internal.ErrorInfo eventListener) {
        final SetEventListenerTask callback = new SetEventListenerTask(this, eventListener);

        // postAtFrontOfQueue runs this task ahead of everything already queued, so the listener is
        // in place before earlier posted tasks such as initialize or prepare run.
        playerHandler.postAtFrontOfQueue(new PlayerThreadFrontTask(this, callback));
    }

    @Override
    public final void setMuted(boolean isMuted) {
        playerHandler.post(new PlayerThreadTask(this, new SetMutedTask(this, isMuted)));
    }

    @Override
    public final void setSurface(final Surface surface) {
        // Raw state is matched here. The decoder is flushed before the new surface is attached at
        // positionUs; 3 becomes 4, 6 becomes 7, and any other state ignores the surface.
        switch (state) {
            case 3:
                bufferState.videoDecoder.flush();
                bufferState.videoOutput.setSurface(surface, bufferState.positionUs);
                state = 4;
                break;
            case 6:
                bufferState.videoDecoder.flush();
                bufferState.videoOutput.setSurface(surface, bufferState.positionUs);
                state = 7;
                break;
        }
    }

    @Override
    public final void release() {
        // We don't have to release anything.
    }

    /* Pulls samples from the loader until both buffers reach the position; false if the loader has none yet. */
    public final boolean hasBufferedUntil(final long positionMillis) {
        // The outer loop fills audio: each sample read restarts it, and a null read marks audio
        // short but still goes on to video. Audio that is disabled, at end of stream or already at
        // the target counts as buffered.
        do {
            boolean hasBufferedAudioUntil = true;
            if (audioBuffer.enabled && !audioBuffer.endOfStream && audioBuffer.bufferedUntilUs < positionMillis) {
                final InputBufferAndFormat inputBufferAndFormat = loader.readAudio();
                if (inputBufferAndFormat != null) {
                    audioBuffer.enqueue(inputBufferAndFormat);
                    continue;
                }
                hasBufferedAudioUntil = false;
            }

            // The inner loop fills video the same way, and its continue jumps back here, not to
            // audio. The result is true only if neither track hit a null read while short: with a
            // target of 5,000,000, audio at 4,000,000 and a null audio read, the method returns
            // false even if video reaches 5,000,000.
            do {
                boolean hasBufferedVideoUntil = true;
                if (!videoBuffer.endOfStream && videoBuffer.bufferedUntilUs < positionMillis) {
                    final InputBufferAndFormat inputBufferAndFormat = loader.readVideo();
                    if (inputBufferAndFormat != null) {
                        videoBuffer.enqueue(inputBufferAndFormat);
                        continue;
                    }
                    hasBufferedVideoUntil = false;
                }
                return hasBufferedAudioUntil && hasBufferedVideoUntil;
            } while(true);
        } while (true);
    }
}
