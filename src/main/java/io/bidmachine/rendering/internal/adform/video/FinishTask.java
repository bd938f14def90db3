/*
 * Task that VideoAd passes to measurer.destroy when it has a measurer; run hands it to
 * TaskHelper.execute, onRun calls finish(), which posts a ReleaseTask, and onThrows forwards a
 * Throwable to TaskHelper.handleError.
 */
package io.bidmachine.rendering.internal.adform.video;

import io.bidmachine.rendering.internal.ExecutableTask;
import io.bidmachine.rendering.internal.TaskHelper;

public final class FinishTask implements ExecutableTask {

    public final VideoAd videoAd;

    public FinishTask(VideoAd videoAd) {
        this.videoAd = videoAd;
    }

    @Override
    public final void onRun() {
        videoAd.finish();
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
