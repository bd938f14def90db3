package app.purchase;

import app.error.JsonBuilder;
import app.game2.GfxUtil;

import com.garvatia.liner.ConsentHttpClient;

import i0.h_2;
import i0.n_2;

import java.util.concurrent.atomic.AtomicInteger;

import k1.t_2;
import k1.w0_2;

public class PurchaseReporter {
    private static final AtomicInteger retryDelay = new AtomicInteger(2);
    private static final AtomicInteger failureCount = new AtomicInteger(0);
    private static w0_2 pendingRetry = null;

    /**
     * Each call replaces pendingRetry. Only the most recently scheduled retry is held here.
     */
    static void scheduleRetry(
            final ConsentHttpClient.ResultCallback callback,
            final String platformId,
            final String store,
            final String packageId,
            final String orderId,
            final JsonBuilder json
    ) {
        // The delay grows on every call and is not reset in this class.
        float delay = nextRetryDelay();

        pendingRetry = w0_2.for_();
        pendingRetry.try_(new w0_2.a_2() {
            @Override
            public void run() {
                sendPurchaseConfirmation(callback, platformId, store, packageId, orderId, json);
            }
        }, delay);
    }

    /**
     * Sends the JSON body with a PUT request. The outcome arrives through ConfirmationCallback,
     * not through a return value.
     */
    public static void sendPurchaseConfirmation(
            ConsentHttpClient.ResultCallback callback,
            String platformId,
            String store,
            String packageId,
            String orderId,
            JsonBuilder json
    ) {
        if (failureCount.get() > 5) {
            failureCount.set(0);
            if (pendingRetry != null) {
                pendingRetry.do__2();
                pendingRetry = null;
            }
            return;
        }

        // A missing or empty body is dropped without a retry, and the callback is not invoked.
        if (json == null || json.size() == 0) {
            GfxUtil.logTagged("HTTPClient: ", "httphelper sendPurchaseConfirmation error content is null");
            return;
        }

        n_2.a_2 request = new n_2.a_2("PUT");
        String url = buildTrackingUrl(platformId, store, packageId, orderId);
        request.catch_(url);
        // This content type marks the body as a JSON Patch document.
        request.this_("Content-Type", "application/json-patch+json");
        // Request timeout set to 15000.
        request.break_(15000);
        request.goto_(json.toString());

        GfxUtil.logTagged("HTTPClient: ", "httphelper sendPurchaseConfirmation requestUrl:\n" + request.else_());
        GfxUtil.logTagged("HTTPClient: ", "httphelper sendPurchaseConfirmation requestContent:\n" + request.do__2());

        h_2.case_.for_(request, new ConfirmationCallback(callback, platformId, store, packageId, orderId, json));
    }

    /**
     * Multiplies by 1.9 and truncates, starting from 2. The sequence is 3, 5, 9, 17, 32.
     */
    private static float nextRetryDelay() {
        int delay = (int)(retryDelay.get() * 1.9);
        retryDelay.set(delay);
        return delay;
    }

    private static String buildTrackingUrl(String platformId, String store, String packageId, String orderId) {
        return "https://tracking.example/api/v1/platforms/" + platformId + "/stores/" + store + "/bundles/" + packageId + "/purchases/"
                + orderId;
    }

    /**
     * A null response means the server gave no answer. That case retries, while any non-null
     * response is final.
     */
    static void handleResponse(
            n_2.b_2 response,
            final ConsentHttpClient.ResultCallback callback,
            String platformId,
            String store,
            String packageId,
            String orderId,
            JsonBuilder json
    ) {
        try {
            if (response != null) {
                int statusCode = response.getStatus().do__2();

                GfxUtil.logTagged("HTTPClient: ", "httphelper sendPurchaseConfirmation response:\n" + response.if__2());
                GfxUtil.logTagged("HTTPClient: ", "httphelper sendPurchaseConfirmation response StatusCode:\n" + statusCode);

                // Перейти в главный поток
                h_2.do__2.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            // Only 200 and 204 count as success. Every other status yields a null
                            // result with no retry.
                            if (statusCode == 204 || statusCode == 200) {
                                callback.onResult(new ConsentHttpClient.HttpAnswer(new t_2(t_2.d_2.nullValue),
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
                // The caller is told about the failure right away, even though a resend is already
                // queued.
                if (callback != null) {
                    callback.onResult(null);
                }
                GfxUtil.logTagged("HTTPClient: ", "httphelper sendPurchaseConfirmation response error: " + response);
            }
        } catch (Throwable e) {
            GfxUtil.logTagged("HTTPClient: ", "httphelper sendPurchaseConfirmation response error: " + e.getLocalizedMessage());
        }
    }
}
