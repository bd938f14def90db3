package app.purchase;

import app.error.JsonBuilder;

import com.garvatia.liner.ConsentHttpClient;

import i0.h_2;
import i0.n_2;

/**
 * Keeps every request argument so the failure, cancel and empty-response paths can resend the same
 * payload.
 */
class ConfirmationCallback implements n_2.c_2 {
    final ConsentHttpClient.ResultCallback callback;
    final String platformId;
    final String store;
    final String packageId;
    final String orderId;
    final JsonBuilder json;

    ConfirmationCallback(ConsentHttpClient.ResultCallback callback, String platformId, String store, String packageId, String orderId, JsonBuilder json) {
        this.callback = callback;
        this.platformId = platformId;
        this.store = store;
        this.packageId = packageId;
        this.orderId = orderId;
        this.json = json;
    }

    @Override
    public void do__2(Throwable t) {
        // Перейти в главный поток
        h_2.do__2.postRunnable(new FailureRunnable(this, t));
    }

    @Override
    public void for_() {
        // Перейти в главный поток
        h_2.do__2.postRunnable(new CancelRunnable(this));
    }

    /**
     * Not posted here, because handleResponse does its own posting and handles a null response.
     */
    @Override
    public void if__2(n_2.b_2 response) {
        PurchaseReporter.handleResponse(response, callback, platformId, store, packageId, orderId, json);
    }
}
