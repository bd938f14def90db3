/*
 * UI-thread task that VideoAd posts from d(); run hands it to TaskHelper.execute, onRun forwards
 * to VideoAd.callPause, and onThrows passes any reported Throwable to TaskHelper.handleError.
 */
package io.bidmachine.rendering.internal.adform.video;

import io.bidmachine.rendering.internal.ExecutableTask;
import io.bidmachine.rendering.internal.TaskHelper;

public final class PauseTask implements ExecutableTask {

    public final VideoAd videoAd;

    public PauseTask(VideoAd videoAd) {
        this.videoAd = videoAd;
    }

    @Override
    public final void onRun() {
        VideoAd.callPause(videoAd);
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
