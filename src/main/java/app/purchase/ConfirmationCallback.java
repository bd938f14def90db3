/*
 * Receives the outcome of one purchase-confirmation HTTP request and keeps its arguments so that a
 * retry can resend them. Failure and cancellation are handed to FailureRunnable and
 * CancelRunnable, which are posted to the libGDX main thread; a response goes to
 * PurchaseReporter.handleResponse.
 */
package app.purchase;

import app.error.JsonBuilder;

import com.garvatia.liner.ConsentHttpClient;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;

class ConfirmationCallback implements Net.HttpResponseListener {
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
    public void failed(Throwable t) {
        // Перейти в главный поток
        Gdx.app.postRunnable(new FailureRunnable(this, t));
    }

    @Override
    public void cancelled() {
        // Перейти в главный поток
        Gdx.app.postRunnable(new CancelRunnable(this));
    }

    @Override
    public void handleHttpResponse(Net.HttpResponse response) {
        // Called directly on the network thread; handleResponse does its own posting for the
        // callback.
        PurchaseReporter.handleResponse(response, callback, platformId, store, packageId, orderId, json);
    }
}
