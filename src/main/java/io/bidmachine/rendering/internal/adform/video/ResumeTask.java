/*
 * UI-thread task that VideoAd posts from f() and b(); run hands it to TaskHelper.execute, onRun
 * forwards to VideoAd.callResume, and onThrows passes any reported Throwable to
 * TaskHelper.handleError.
 */
package io.bidmachine.rendering.internal.adform.video;

import io.bidmachine.rendering.internal.ExecutableTask;
import io.bidmachine.rendering.internal.TaskHelper;

public final class ResumeTask implements ExecutableTask {

    public final VideoAd videoAd;

    public ResumeTask(VideoAd videoAd) {
        this.videoAd = videoAd;
    }

    @Override
    public final void onRun() {
        VideoAd.callResume(videoAd);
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
