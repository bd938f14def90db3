/*
 * Wraps one update of an HtmlAdElement as an AsyncTask. onRun calls the element's own update
 * method, run hands the task to AsyncTaskHelper.runTask, and onThrows passes throwables to
 * AsyncTaskHelper.handleError.
 */
package io.bidmachine.rendering.internal.adform.html;

import androidx.annotation.NonNull;

import io.bidmachine.rendering.internal.AsyncTask;
import io.bidmachine.rendering.internal.AsyncTaskHelper;

public final class HtmlUpdateTask implements AsyncTask {

    public final @NonNull HtmlAdElement element;

    public HtmlUpdateTask(@NonNull HtmlAdElement element) {
        this.element = element;
    }

    @Override
    public final void onRun() {
        element.update();
    }

    @Override
    public void onThrows(@NonNull Throwable throwable) {
        AsyncTaskHelper.handleError(this, throwable);
    }

    @Override
    public void run() {
        AsyncTaskHelper.runTask(this);
    }
}
