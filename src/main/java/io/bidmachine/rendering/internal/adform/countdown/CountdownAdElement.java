/*
 * Wraps a CountdownView as an ad element. The constructor builds the view and attaches a finish
 * listener once. start parses the time text and starts the countdown, and pause, resume and
 * release go straight to the view. When the view reports that it has finished, the inner listener
 * passes this on to the element's event listener. Showing goes through BannerMessages, and
 * onPrepare only registers the element with the event tracker.
 */
package io.bidmachine.rendering.internal.adform.countdown;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.bidmachine.rendering.internal.BannerListener;
import io.bidmachine.rendering.internal.BannerMessages;
import io.bidmachine.rendering.internal.adform.AdElement;
import io.bidmachine.rendering.internal.adform.AdElementCallback;
import io.bidmachine.rendering.internal.event.EventTracker;
import io.bidmachine.rendering.internal.repository.ContentRepository;
import io.bidmachine.rendering.internal.view.CountdownView;
import io.bidmachine.rendering.model.AdElementParams;
import io.bidmachine.rendering.utils.Utils;

public class CountdownAdElement extends AdElement {

    private final @NonNull CountdownView countdownView;

    public CountdownAdElement(@NonNull Context context,
                              @NonNull ContentRepository repository,
                              @NonNull AdElementParams adElementParams,
                              @NonNull AdElementCallback callback,
                              @NonNull EventTracker eventTracker) {
        super(context,
                repository,
                adElementParams,
                callback,
                eventTracker);

        countdownView = new CountdownView(context);
        // The listener is attached here, once, so every finish the view reports during the
        // element's life is passed on to getEventListener().
        countdownView.setListener(new CountdownListener());
    }

    @Override
    public void show(@NonNull ViewGroup container) {
        BannerMessages.showElement(this, container);
    }

    @Override
    public void start(@Nullable String time) {
        Integer duration = Utils.toIntOrNull(time);
        // If the time is null or cannot be read as an integer, the method logs and returns, so no
        // countdown starts and the view is not changed.
        if (duration == null) {
            BannerListener.log("Can't obtain time to start");
            return;
        }
        // The duration is set before start so the view counts from the parsed value. For example,
        // a time of "5" sets duration 5 and then starts.
        countdownView.setDuration(duration);
        countdownView.start();
    }

    @Override
    public void onPrepare() {
        getEventTracker().track(this);
    }

    @Override
    public void pause() {
        // Unlike the image and progress elements, pause and resume act on the view directly rather
        // than through BannerMessages.
        countdownView.pause();
    }

    @Override
    public void resume() {
        countdownView.resume();
    }

    @Override
    public @NonNull View getView() {
        return countdownView;
    }

    @Override
    protected void release() {
        countdownView.release();
    }

    /**
     * Passes the view's finish callback on to the element's event listener, which is looked up
     * again on each call.
     */
    private final class CountdownListener implements CountdownView.Listener {

        @Override
        public void onFinished() {
            getEventListener().onFinished();
        }
    }
}
