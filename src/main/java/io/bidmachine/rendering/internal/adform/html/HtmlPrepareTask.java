/*
 * Wraps the preparing of one HtmlAdElement as an AsyncTask. onRun calls the static
 * HtmlAdElement.prepare, run hands the task to AsyncTaskHelper.runTask, and onThrows passes
 * throwables to AsyncTaskHelper.handleError.
 */
package io.bidmachine.rendering.internal.adform.html;

import androidx.annotation.NonNull;

import io.bidmachine.rendering.internal.AsyncTask;
import io.bidmachine.rendering.internal.AsyncTaskHelper;

public final class HtmlPrepareTask implements AsyncTask {

    public final @NonNull HtmlAdElement element;

    public HtmlPrepareTask(@NonNull HtmlAdElement element) {
        this.element = element;
    }

    @Override
    public final void onRun() {
        HtmlAdElement.prepare(element);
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
