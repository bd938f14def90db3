/*
 * Wraps the binding of one HtmlAdElement into a container as an AsyncTask. run hands the task to
 * AsyncTaskHelper.runTask, onRun calls the static HtmlAdElement.bind with both fields, and
 * onThrows passes any throwable to AsyncTaskHelper.handleError.
 */
package io.bidmachine.rendering.internal.adform.html;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import io.bidmachine.rendering.internal.AsyncTask;
import io.bidmachine.rendering.internal.AsyncTaskHelper;

public final class HtmlBindTask implements AsyncTask {

    public final @NonNull HtmlAdElement element;

    public final @NonNull ViewGroup container;

    public HtmlBindTask(@NonNull HtmlAdElement element, @NonNull ViewGroup container) {
        this.element = element;
        this.container = container;
    }

    @Override
    public final void onRun() {
        HtmlAdElement.bind(element, container);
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
