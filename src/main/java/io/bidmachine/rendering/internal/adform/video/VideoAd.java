/*
 * Drives a video player as an ad element. c() checks the source, posts player creation to the UI
 * thread and starts fetching the media through t().a, and UriLoadCallback later sets the URI and
 * prepares the player. The public control methods post the task classes of this package through
 * UiUtils.onUiThread, and those call back into the private methods, which touch the shared player
 * field and do nothing while it is null. PlayerListener forwards playback events to the optional
 * measurer and to the EventTracker from p(). v() ends the ad by releasing the player, either
 * directly or through a FinishTask given to the measurer.
 */
package io.bidmachine.rendering.internal.adform.video;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.bidmachine.rendering.internal.BannerListener;
import io.bidmachine.rendering.internal.adform.AdContext;
import io.bidmachine.rendering.internal.adform.BaseAd;
import io.bidmachine.rendering.internal.adform.video.player.PlayerEventListener;
import io.bidmachine.rendering.internal.adform.video.player.PlayerFactory;
import io.bidmachine.rendering.internal.adform.video.player.VideoPlayer;
import io.bidmachine.rendering.internal.event.EventTracker;
import io.bidmachine.rendering.internal.repository.ContentRepository;
import io.bidmachine.rendering.internal.repository.ResultCallback;
import io.bidmachine.rendering.measurer.VideoMeasurer;
import io.bidmachine.rendering.model.AdElementParams;
import io.bidmachine.rendering.model.Error;
import io.bidmachine.rendering.model.MediaSource;
import io.bidmachine.rendering.utils.UiUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class VideoAd extends BaseAd {

    /**
     * May be null; every use is guarded, so the ad runs without measurement.
     */
    private final VideoMeasurer measurer;
    /**
     * Null until loadPlayer succeeds and again after releasePlayer; the private methods that write
     * it are annotated as main-thread only.
     */
    @Nullable
    VideoPlayer player;

    public VideoAd(Context context,
                   ContentRepository contentRepository,
                   AdElementParams params,
                   AdContext context1,
                   EventTracker tracker,
                   VideoMeasurer measurer) {
        super(context, contentRepository, params, context1, tracker);
        this.measurer = measurer;
    }

    @Override
    public void a(@NonNull ViewGroup container) {
        UiUtils.onUiThread(new AttachViewTask(this, container));
    }

    @Override
    public void b() {
        // Shares its behaviour with f(), so it also posts a ResumeTask.
        f();
    }

    @Override
    public void c() {
        String source = i().getSource();
        // A null or empty source ends loading here through notifyError, so no player is created
        // and no fetch starts.
        if (TextUtils.isEmpty(source)) {
            notifyError(new Error("Source is null or empty"));
            return;
        }

        MediaSource mediaSource = MediaSource.fromUrl(source);
        // Stream delivery always picks "exo"; any other delivery type uses the custom "player"
        // param, which may be absent and is passed to PlayerFactory as is.
        String player = mediaSource.getDeliveryType() == MediaSource.DeliveryType.STREAM ? "exo" :
                i().getCustomParam("player");
        // Player creation is posted to the UI thread while the fetch below starts at once; if the
        // URI arrives while player is still null, loadUri skips it.
        UiUtils.onUiThread(() -> loadPlayer(player));
        t().a(s(), mediaSource, new UriLoadCallback());
    }

    @Override
    public void d() {
        UiUtils.onUiThread(new PauseTask(this));
    }

    @Override
    public void e() {
        UiUtils.onUiThread(new PlayTask(this));
    }

    @Override
    public void f() {
        UiUtils.onUiThread(new ResumeTask(this));
    }

    /**
     * Package-private so FinishTask can reach it; release itself still happens on the UI thread
     * via ReleaseTask.
     */
    void finish() {
        UiUtils.onUiThread(new ReleaseTask(this));
    }

    @Override
    public void j() {
        UiUtils.onUiThread(new StopTask(this));
    }

    @Nullable
    @Override
    public View k() {
        return player != null ? player.getView() : null;
    }

    @Override
    public void l() {
        UiUtils.onUiThread(new ResetTask(this));
    }

    @Override
    public void u() {
        // The base click handling runs before the measurer is told.
        super.u();
        if (measurer != null) {
            measurer.onClicked();
        }
    }

    @Override
    protected void v() {
        if (measurer != null) {
            // With a measurer, release is handed to measurer.destroy as a FinishTask instead of
            // being called here.
            measurer.destroy(new FinishTask(this));
        } else {
            finish();
        }
    }

    // Entry points used by the UI-thread tasks of this package
    public static void callResume(VideoAd videoAd) {
        videoAd.resume();
    }

    public static void callAttachView(VideoAd videoAd, ViewGroup container) {
        videoAd.attachView(container);
    }

    public static void callStop(VideoAd videoAd) {
        videoAd.stop();
    }

    public static void callPause(VideoAd videoAd) {
        videoAd.pausePlayer();
    }

    public static void callReleasePlayer(VideoAd videoAd) {
        videoAd.releasePlayer();
    }

    public static void callReset(VideoAd videoAd) {
        videoAd.reset();
    }

    public static void callPlay(VideoAd videoAd) {
        videoAd.play();
    }

    @MainThread
    private void attachView(@NonNull ViewGroup container) {
        // Only informs the measurer; the player view is not added to the container here.
        if (measurer != null && player != null) {
            measurer.onViewAddedToContainer(player.getView(), container);
        }
    }

    @MainThread
    private void loadPlayer(String playerName) {
        try {
            // Any Throwable from creation, listener registration or measurer.onViewCreated is
            // logged through BannerListener.b and sent to notifyError; if a later step throws,
            // player stays assigned.
            player = PlayerFactory.create(s(), playerName);
            // A fresh listener per player gives each one its own completed and shown flags.
            player.a(new PlayerListener());
            if (measurer != null) {
                measurer.onViewCreated(player.getView());
            }
        } catch (Throwable throwable) {
            BannerListener.b(throwable);
            notifyError(Error.create(throwable));
        }
    }

    @MainThread
    private void play() {
        if (player != null) {
            player.play();
        }
    }

    @MainThread
    private void resume() {
        if (player != null) {
            player.f();
        }
    }

    @MainThread
    private void pausePlayer() {
        if (player != null) {
            player.pause();
        }
    }

    @MainThread
    private void releasePlayer() {
        if (player != null) {
            player.release();
            // Clearing the field turns later tasks into no-ops and makes k() return null.
            player = null;
        }
    }

    @MainThread
    private void stop() {
        if (player != null) {
            player.j();
        }
    }

    @MainThread
    private void reset() {
        if (player != null) {
            player.l();
        }
    }

    /**
     * Used for source, load and fatal player errors; it ends in r().c, unlike reportError.
     */
    private void notifyError(@NonNull Error error) {
        if (measurer != null) {
            measurer.onError(error);
        }
        r().c(this, error);
    }

    /**
     * Used for non-fatal player errors, which then count as completion; it ends in r().a.
     */
    private void reportError(@NonNull Error error) {
        if (measurer != null) {
            measurer.onError(error);
        }
        r().a(this, error);
    }

    class PlayerListener implements PlayerEventListener {

        /**
         * Lets onCompleted act once per listener, whether reached by normal completion or through
         * onPlayerError.
         */
        private final AtomicBoolean completed = new AtomicBoolean(false);
        /**
         * Ensures notifyShown runs only on the first resume.
         */
        private final AtomicBoolean shown = new AtomicBoolean(false);

        @Override
        public void onCompleted(@NonNull VideoPlayer player) {
            if (completed.compareAndSet(false, true)) {
                if (measurer != null) {
                    measurer.onMediaCompleted();
                }
                p().a();
            }
        }

        @Override
        public void onFatalError(@NonNull VideoPlayer player, @NonNull Error error) {
            notifyError(error);
        }

        @Override
        public void onReady(@NonNull VideoPlayer player) {
            if (measurer != null) {
                measurer.onViewReady(player.getView());
            }
            r().b(VideoAd.this);
        }

        void notifyShown() {
            if (measurer != null) {
                measurer.onShown();
            }
            r().a(VideoAd.this);
        }

        @Override
        public void onPlayerError(@NonNull VideoPlayer player, @NonNull Error error) {
            reportError(error);
            // The error is always reported, but the completion events fire only if completion has
            // not already fired.
            onCompleted(player);
        }

        @Override
        public void onStarted(@NonNull VideoPlayer player) {
            if (measurer != null) {
                measurer.onMediaStarted(player.getDuration(), player.getVolume());
            }
            p().m();
        }

        @Override
        public void onResumed(@NonNull VideoPlayer player) {
            // "shown" is reported only on the first resume.
            if (shown.compareAndSet(false, true)) {
                notifyShown();
            }
            if (measurer != null) {
                measurer.onMediaResumed();
            }
            p().b();
        }

        @Override
        public void onPaused(@NonNull VideoPlayer player) {
            if (measurer != null) {
                measurer.onMediaPaused();
            }
            p().h();
        }

        @Override
        public void onFirstQuartile(@NonNull VideoPlayer player) {
            if (measurer != null) {
                measurer.onMediaFirstQuartile();
            }
            p().l();
        }

        @Override
        public void onMidpoint(@NonNull VideoPlayer player) {
            if (measurer != null) {
                measurer.onMediaMidpoint();
            }
            p().j();
        }

        @Override
        public void onThirdQuartile(@NonNull VideoPlayer player) {
            if (measurer != null) {
                measurer.onMediaThirdQuartile();
            }
            p().d();
        }

        @Override
        public void onPlayingStateChanged(@NonNull VideoPlayer player, boolean isPlaying) {
            EventTracker tracker = p();
            if (isPlaying) {
                tracker.f();
            } else {
                tracker.c();
            }
        }

        @Override
        public void onProgress(@NonNull VideoPlayer player, long position) {
            // Duration is passed before position on every progress tick.
            p().a(player.getDuration(), position);
        }

        @Override
        public void onSkipped(@NonNull VideoPlayer player) {
            if (measurer != null) {
                measurer.onMediaSkipped();
            }
            p().e();
        }

        @Override
        public void onVolumeChanged(@NonNull VideoPlayer player, float i) {
            // Volume changes reach only the measurer; no tracker event is sent.
            if (measurer != null) {
                measurer.onMediaVolumeChanged(i);
            }
        }
    }


    /**
     * Receives the result of the media fetch started in c().
     */
    class UriLoadCallback implements ResultCallback<Uri> {

        @MainThread
        private void loadUri(@NonNull Uri uri) {
            try {
                if (player != null) {
                    player.setUri(uri);
                    // The URI must be set before prepare, because prepare works on the source set
                    // here.
                    player.prepare();
                }
            } catch (Throwable throwable) {
                BannerListener.b(throwable);
                VideoAd.this.notifyError(Error.create(throwable));
            }
        }

        @Override
        public void onError(@NonNull Error error) {
            VideoAd.this.notifyError(error);
        }

        @Override
        public void onSuccess(@NonNull Uri uri) {
            // Posted to the UI thread because loadUri reads and drives the player.
            UiUtils.onUiThread(() -> loadUri(uri));
        }
    }

}
