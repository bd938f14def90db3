/*
 * Runs as a UI-thread task that VideoAd posts through UiUtils.onUiThread when it is given a
 * container. run hands the task to TaskHelper.execute, onRun forwards to VideoAd.callAttachView,
 * and onThrows passes a reported Throwable with the task to TaskHelper.handleError.
 */
package io.bidmachine.rendering.internal.adform.video;

import android.view.ViewGroup;

import io.bidmachine.rendering.internal.ExecutableTask;
import io.bidmachine.rendering.internal.TaskHelper;

public final class AttachViewTask
        implements ExecutableTask {

    public final VideoAd videoAd;
    public final ViewGroup container;

    public AttachViewTask(VideoAd videoAd, ViewGroup viewGroup) {
        this.videoAd = videoAd;
        this.container = viewGroup;
    }

    @Override
    public final void onRun() {
        VideoAd.callAttachView(videoAd, container);
    }

    @Override
    public void onThrows(Throwable throwable) {
        TaskHelper.handleError(this, throwable);
    }

    @Override
    public void run() {
        TaskHelper.execute(this);
    }
}
