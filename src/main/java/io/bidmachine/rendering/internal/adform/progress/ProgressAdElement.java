/*
 * Shows playback progress through a ProgressView. updateProgress passes position, duration and
 * percent straight to the view, with no checking or scaling here. Among the shown methods, it is
 * the only one that changes what the view displays. Showing, pausing and resuming go through
 * BannerMessages, and onPrepare only registers the element with the event tracker.
 */
package io.bidmachine.rendering.internal.adform.progress;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import io.bidmachine.rendering.internal.BannerMessages;
import io.bidmachine.rendering.internal.adform.AdElement;
import io.bidmachine.rendering.internal.adform.AdElementCallback;
import io.bidmachine.rendering.internal.event.EventTracker;
import io.bidmachine.rendering.internal.repository.ContentRepository;
import io.bidmachine.rendering.internal.view.ProgressView;
import io.bidmachine.rendering.model.AdElementParams;

public class ProgressAdElement extends AdElement {

    private final @NonNull ProgressView progressView;

    public ProgressAdElement(@NonNull Context context,
                             @NonNull ContentRepository repository,
                             @NonNull AdElementParams adElementParams,
                             @NonNull AdElementCallback callback,
                             @NonNull EventTracker eventTracker) {
        super(context,
                repository,
                adElementParams,
                callback,
                eventTracker);

        // Unlike the countdown and image elements, no listener or placeholder is set up here; the
        // view is used exactly as it is built.
        progressView = new ProgressView(context);
    }

    @Override
    public void updateProgress(long position,
                               long duration,
                               float percent) {
        // The three values are forwarded as given, so keeping them consistent with each other is
        // up to the caller.
        progressView.updateProgress(position, duration, percent);
    }

    @Override
    public void show(@NonNull ViewGroup container) {
        BannerMessages.showElement(this, container);
    }

    @Override
    public void onPrepare() {
        getEventTracker().track(this);
    }

    @Override
    public void pause() {
        // Unlike CountdownAdElement, pause and resume do not touch the view directly; both go
        // through BannerMessages with this element.
        BannerMessages.pauseElement(this);
    }

    @Override
    public void resume() {
        BannerMessages.resumeElement(this);
    }

    @Override
    public @NonNull View getView() {
        return progressView;
    }
}
