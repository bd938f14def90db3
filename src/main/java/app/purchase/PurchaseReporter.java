/*
 * Sends a purchase confirmation as a JSON PUT to a tracking endpoint built from the platform,
 * store, bundle and order ids, and retries it later. sendPurchaseConfirmation sends the request
 * with a ConfirmationCallback. Its response goes to handleResponse, while a failure or
 * cancellation posts a runnable that calls scheduleRetry. scheduleRetry waits a growing delay,
 * then calls sendPurchaseConfirmation again with the same arguments. The delay and the failure
 * counter are static, so every purchase shares them.
 */
package app.purchase;

import app.error.JsonBuilder;
import app.game2.GfxUtil;

import com.garvatia.liner.ConsentHttpClient;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;

import java.util.concurrent.atomic.AtomicInteger;

import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Timer;

public class PurchaseReporter {
    /**
     * Seconds before the next retry; each nextRetryDelay call multiplies it by 1.9 and truncates,
     * giving 3, 5, 9, 17, 32 from the start value 2.
     */
    private static final AtomicInteger retryDelay = new AtomicInteger(2);
    private static final AtomicInteger failureCount = new AtomicInteger(0);
    /**
     * Holds only the latest scheduled retry; scheduling a new one replaces the reference without
     * cancelling the earlier task.
     */
    private static Timer.Task pendingRetry = null;

    static void scheduleRetry(
            final ConsentHttpClient.ResultCallback callback,
            final String platformId,
            final String store,
            final String packageId,
            final String orderId,
            final JsonBuilder json
    ) {
        float delay = nextRetryDelay();

        // libGDX Timer counts the delay in seconds, so the first retry fires about 3 seconds
        // later.
        pendingRetry = Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                sendPurchaseConfirmation(callback, platformId, store, packageId, orderId, json);
            }
        }, delay);
    }

    public static void sendPurchaseConfirmation(
            ConsentHttpClient.ResultCallback callback,
            String platformId,
            String store,
            String packageId,
            String orderId,
            JsonBuilder json
    ) {
        // Above five, the counter is reset, the pending retry is cancelled, and nothing is sent
        // for this call.
        if (failureCount.get() > 5) {
            failureCount.set(0);
            if (pendingRetry != null) {
                pendingRetry.cancel();
                pendingRetry = null;
            }
            return;
        }

        // An empty body is logged and dropped, with no retry and no callback.
        if (json == null || json.size() == 0) {
            GfxUtil.logTagged("HTTPClient: ", "httphelper sendPurchaseConfirmation error content is null");
            return;
        }

        Net.HttpRequest request = new Net.HttpRequest("PUT");
        String url = buildTrackingUrl(platformId, store, packageId, orderId);
        request.setUrl(url);
        request.setHeader("Content-Type", "application/json-patch+json");
        // The timeout is in milliseconds, so 15 seconds.
        request.setTimeOut(15000);
        request.setContent(json.toString());

        GfxUtil.logTagged("HTTPClient: ", "httphelper sendPurchaseConfirmation requestUrl:\n" + request.getUrl());
        GfxUtil.logTagged("HTTPClient: ", "httphelper sendPurchaseConfirmation requestContent:\n" + request.getContent());

        Gdx.net.sendHttpRequest(request, new ConfirmationCallback(callback, platformId, store, packageId, orderId, json));
    }

    private static float nextRetryDelay() {
        int delay = (int)(retryDelay.get() * 1.9);
        retryDelay.set(delay);
        return delay;
    }

    private static String buildTrackingUrl(String platformId, String store, String packageId, String orderId) {
        return "https://tracking.example/api/v1/platforms/" + platformId + "/stores/" + store + "/bundles/" + packageId + "/purchases/"
                + orderId;
    }

    static void handleResponse(
            Net.HttpResponse response,
            final ConsentHttpClient.ResultCallback callback,
            String platformId,
            String store,
            String packageId,
            String orderId,
            JsonBuilder json
    ) {
        try {
            // The status is read and logged here on the network thread; only the callback is moved
            // to the main thread.
            if (response != null) {
                int statusCode = response.getStatus().getStatusCode();

                GfxUtil.logTagged("HTTPClient: ", "httphelper sendPurchaseConfirmation response:\n" + response.getResultAsString());
                GfxUtil.logTagged("HTTPClient: ", "httphelper sendPurchaseConfirmation response StatusCode:\n" + statusCode);

                // Перейти в главный поток
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            // Only 200 and 204 count as success, reported with a JSON null body;
                            // any other status gives null and schedules no retry.
                            if (statusCode == 204 || statusCode == 200) {
                                callback.onResult(new ConsentHttpClient.HttpAnswer(new JsonValue(JsonValue.ValueType.nullValue),
                                        ConsentHttpClient.ResultState.VALID_SUCCESS));
                            } else {
                                callback.onResult(null);
                            }
                        }
                    }
                });
            } else {
                // Если нет ответа сервера, пробуем ретрай
                scheduleRetry(callback, platformId, store, packageId, orderId, json);
                // Here the callback runs on the current thread instead of being posted like the
                // branch above.
                if (callback != null) {
                    callback.onResult(null);
                }
                GfxUtil.logTagged("HTTPClient: ", "httphelper sendPurchaseConfirmation response error: " + response);
            }
        } catch (Throwable e) {
            // Any exception while reading the response is only logged; the callback is not called.
            GfxUtil.logTagged("HTTPClient: ", "httphelper sendPurchaseConfirmation response error: " + e.getLocalizedMessage());
        }
    }
}
