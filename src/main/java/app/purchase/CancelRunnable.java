/*
 * Runs on the main thread after a confirmation request is cancelled: it schedules a retry with the
 * same request data, logs the cancellation, and reports a null result to the callback, if there is
 * one.
 */
package app.purchase;

import app.game2.GfxUtil;

class CancelRunnable implements Runnable {
    final ConfirmationCallback outer;
    CancelRunnable(ConfirmationCallback outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        PurchaseReporter.scheduleRetry(outer.callback, outer.platformId, outer.store, outer.packageId, outer.orderId, outer.json);
        GfxUtil.logTagged("HTTPClient: ", "httphelper sendPurchaseConfirmation response cancelled");
        if (outer.callback != null) {
            outer.callback.onResult(null);
        }
    }
}
