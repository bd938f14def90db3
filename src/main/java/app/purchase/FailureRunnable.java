/*
 * Runs on the main thread after a confirmation request fails: it schedules a retry with the stored
 * request data, logs the exception's message, and reports a null result to the callback, if there
 * is one.
 */
package app.purchase;

import app.game2.GfxUtil;

class FailureRunnable implements Runnable {
    final ConfirmationCallback outer;
    final Throwable exception;
    FailureRunnable(ConfirmationCallback outer, Throwable exception) {
        this.outer = outer;
        this.exception = exception;
    }

    @Override
    public void run() {
        PurchaseReporter.scheduleRetry(outer.callback, outer.platformId, outer.store, outer.packageId, outer.orderId, outer.json);
        GfxUtil.logTagged("HTTPClient: ", "httphelper sendPurchaseConfirmation response failed:\n" + exception.getLocalizedMessage());
        if (outer.callback != null) {
            outer.callback.onResult(null);
        }
    }
}
