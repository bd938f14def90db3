/*
 * UI-thread task that VideoAd posts from finish(); run hands it to TaskHelper.execute, onRun
 * forwards to VideoAd.callReleasePlayer, and onThrows passes any reported Throwable to
 * TaskHelper.handleError.
 */
package io.bidmachine.rendering.internal.adform.video;

import io.bidmachine.rendering.internal.ExecutableTask;
import io.bidmachine.rendering.internal.TaskHelper;

public final class ReleaseTask implements ExecutableTask {

    public final VideoAd videoAd;

    public ReleaseTask(VideoAd videoAd) {
        this.videoAd = videoAd;
    }

    @Override
    public final void onRun() {
        VideoAd.callReleasePlayer(videoAd);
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
