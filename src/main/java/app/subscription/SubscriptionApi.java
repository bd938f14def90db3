/*
 * Sends subscription PUT and GET calls to a tracking backend through libGDX networking, throttling
 * and retrying them, and hands results back as ConsentHttpClient answers. putSubscription and
 * getSubscription build a URL from the shared static trackingData, then call sendRequest or
 * sendGetRequest. Both of those check one shared lastRequestTime, so any request started within
 * half a second of the last accepted one is dropped. Responses are parsed on the libGDX
 * application thread: 200 and 204 become VALID_SUCCESS answers, while other codes and transport
 * failures go to retryRequest, which reports null and reschedules through sendRequest with a
 * growing delay. trackingData must be assigned before either public method runs.
 */
package app.subscription;

import app.error.JsonBuilder;
import app.game2.GfxUtil;
import app.game2.Prefs;
import app.purchase.TokenListener;
import com.garvatia.liner.ConsentHttpClient;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Timer;

import java.util.concurrent.atomic.AtomicLong;

public class SubscriptionApi {

    // Timing management
    private static final AtomicLong lastRequestTime = new AtomicLong(0);
    /**
     * Spacing is measured against lastRequestTime, the System.nanoTime of the last request that
     * passed the check; every method and every retry shares it, so one caller's request can cause
     * another's to be skipped.
     */
    private static final long MIN_REQUEST_SPACING_NS = 500_000_000L; // 0.5 seconds

    /**
     * buildSubscriptionUrl reads this with no null check, so it must be set before putSubscription
     * or getSubscription is called.
     */
    public static TrackingDataHolder trackingData;

    // Send request with the given HTTP method
    private static void sendRequest(final String method, final String url, final JsonBuilder body,
                                    final ConsentHttpClient.ResultCallback callback, final int retry, final float timeout) {
        // timeout is not the HTTP timeout, which is fixed at 15000 ms below, but the delay in
        // seconds before the next retry; retry counts attempts toward the limit of 5 checked in
        // retryRequest.
        final long now = System.nanoTime();
        final long last = lastRequestTime.get();

        // With last at 1.2 s and now at 1.5 s, the 0.3 s gap is under 0.5 s, so the request is
        // dropped, the callback gets null, and no retry is scheduled.
        if (now - last < MIN_REQUEST_SPACING_NS) {
            logMessage(method + " request skipped: too soon after last one.");
            if (callback != null) callback.onResult(null);
            return;
        }

        // Claims the slot only if no other thread moved lastRequestTime since the get above; of
        // two callers racing past the spacing check, exactly one proceeds and the other is
        // reported as null.
        if (!lastRequestTime.compareAndSet(last, now)) {
            logMessage(method + " request skipped: concurrent request detected.");
            if (callback != null) callback.onResult(null);
            return;
        }

        Net.HttpRequest request = new Net.HttpRequest(method);
        request.setUrl(url);
        request.setTimeOut(15000);

        // GET retries also come through this method, and this check keeps them without a body;
        // every other method sends JSON, and a null body is sent as an empty object.
        if (!method.equalsIgnoreCase("GET")) {
            request.setHeader("Content-Type", "application/json-patch+json");
            try {
                String bodyString = (body != null) ? body.toString() : "{}";
                request.setContent(bodyString);
            } catch (Exception e) {
                logMessage("Failed to convert JSON body to string: " + e.getMessage());
                request.setContent("{}");
            }
        }

        logMessage(method + " RETRY " + retry + " " + url);

        // libGDX calls these listener methods on a background thread, not on the application
        // thread.
        Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener() {
            @Override
            public void handleHttpResponse(Net.HttpResponse httpResponse) {
                // Status and body are captured into finals here, so the posted runnable works only
                // on these values and never on httpResponse.
                final int code = httpResponse.getStatus().getStatusCode();
                final String result = httpResponse.getResultAsString();

                logInfo("handleHttpResponse: statusCode: " + code + ", BODY: " + result);

                // Parsing and the listener call are handed to Gdx.app.postRunnable instead of
                // running inside this callback.
                Gdx.app.postRunnable(() ->
                        game2(code, result, callback, method, url, body, retry, timeout)
                );
            }

            // Runs on the libGDX application thread via postRunnable; only 200 and 204 count as
            // success, so any other code, such as 201 or 404, goes to retryRequest like a failure.
            private static void game2(int code, String result, ConsentHttpClient.ResultCallback listener,
                             String method, String url, JsonBuilder body, int retry, float timeout) {

                if (code == 200 || code == 204) {
                    JsonValue json;
                    // An empty or whitespace body, as with 204, and a body that fails to parse
                    // both give a null-valued JsonValue that is still reported as VALID_SUCCESS.
                    if (result == null || result.trim().isEmpty()) {
                        json = new JsonValue(JsonValue.ValueType.nullValue);
                    } else {
                        try {
                            JsonReader parser = new JsonReader();
                            json = parser.parse(result);
                        } catch (Exception e) {
                            logInfo("Failed to parse JSON: " + e.getMessage());
                            json = new JsonValue(JsonValue.ValueType.nullValue);
                        }
                    }

                    if (listener != null) {
                        listener.onResult(new ConsentHttpClient.HttpAnswer(json, ConsentHttpClient.ResultState.VALID_SUCCESS));
                    } else {
                        logInfo("handleHttpResponse failed: listener NULL");
                    }
                } else {
                    retryRequest(method, url, body, listener, retry, timeout, "Invalid response code: " + code);
                }
            }

            @Override
            public void failed(Throwable t) {
                // Transport errors take the same retry path as bad status codes, reusing the
                // original body and retry delay.
                retryRequest(method, url, body, callback, retry, timeout, "Failed: " + t.getLocalizedMessage());
            }

            @Override
            public void cancelled() {
                // Cancellation reports null once and ends the chain; no retry is scheduled.
                logInfo(method + " request cancelled. Not retrying.");
                if (callback != null) callback.onResult(null);
            }
        });
    }

    // Send GET Request
    private static void sendGetRequest(final String url, final ConsentHttpClient.ResultCallback callback,
                                       final int retry, final float timeout) {
        // Applies the same throttle and response handling as sendRequest, but only to the first
        // GET: no body or Content-Type is set, and any retry is sent through sendRequest with
        // method GET.
        final long now = System.nanoTime();
        final long last = lastRequestTime.get();

        if (now - last < MIN_REQUEST_SPACING_NS) {
            logMessage("GET request skipped: too soon after last one.");
            if (callback != null) callback.onResult(null);
            return;
        }

        if (!lastRequestTime.compareAndSet(last, now)) {
            logMessage("GET request skipped: concurrent request detected.");
            if (callback != null) callback.onResult(null);
            return;
        }

        Net.HttpRequest request = new Net.HttpRequest("GET");
        request.setUrl(url);
        request.setTimeOut(15000);

        logMessage("GET, URL: " + url);

        Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener() {
            @Override
            public void handleHttpResponse(Net.HttpResponse httpResponse) {
                final int code = httpResponse.getStatus().getStatusCode();
                final String result = httpResponse.getResultAsString();

                logInfo("handleHttpResponse: statusCode: " + code + ", BODY: " + result);

                Gdx.app.postRunnable(() ->
                        game2(code, result, callback, url, retry, timeout)
                );
            }

            // Mirrors the sendRequest handler; a failed GET passes a null body, and the method
            // check in sendRequest keeps the retried request without a body.
            private static void game2(int code, String result, ConsentHttpClient.ResultCallback listener,
                             String url, int retry, float timeout) {
                if (code == 200 || code == 204) {
                    logInfo("handleHttpResponse postRunnable...");
                    JsonValue json;
                    if (result == null || result.trim().isEmpty()) {
                        json = new JsonValue(JsonValue.ValueType.nullValue);
                    } else {
                        try {
                            JsonReader parser = new JsonReader();
                            json = parser.parse(result);
                        } catch (Exception e) {
                            logInfo("Failed to parse JSON: " + e.getMessage());
                            json = new JsonValue(JsonValue.ValueType.nullValue);
                        }
                    }

                    if (listener != null) {
                        listener.onResult(new ConsentHttpClient.HttpAnswer(json, ConsentHttpClient.ResultState.VALID_SUCCESS));
                    } else {
                        logInfo("handleHttpResponse failed: listener NULL");
                    }
                } else {
                    retryRequest("GET", url, null, listener, retry, timeout, "Invalid response code: " + code);
                }
            }

            @Override
            public void failed(Throwable t) {
                retryRequest("GET", url, null, callback, retry, timeout, "Failed: " + t.getLocalizedMessage());
            }

            @Override
            public void cancelled() {
                logInfo("GET request cancelled. Not retrying.");
                if (callback != null) callback.onResult(null);
            }
        });
    }

    // Build Subscription URL
    private static String buildSubscriptionUrl(String subscriptionId) {
        // Path segments are trackingData.storeName, trackingData.id and the subscription id; on
        // Android, for example, these are google-play and Constants.bundleKey.
        return "https://tracking.service.example/api/v2/payment-platforms/" + trackingData.storeName + "/" + trackingData.id + "/subscriptions/" + subscriptionId;
    }

    // Retry Logic
    private static void retryRequest(String method, String url, JsonBuilder body, ConsentHttpClient.ResultCallback callback,
                                     int retry, float timeout, String reason) {
        // The callback gets null on every failed attempt, before any retry is scheduled, so a
        // caller can see null and later a success for the same call.
        logMessage(method + " " + reason);
        if (callback != null) callback.onResult(null);

        // Trace from the public methods, which start at retry 3 with timeout 2.0: attempt 3 fails
        // and waits 2.0 s, attempt 4 fails and waits 3.8 s, and attempt 5 fails and stops here, so
        // at most three attempts are made.
        if (retry >= 5) {
            logMessage(method + " exceeded retry limit.");
            return;
        }

        // The delay grows by a factor of 1.9 each time and is in seconds; each retry still faces
        // the 0.5 s spacing check, and a retry dropped there is not retried again.
        float newTimeout = timeout * 1.9F;
        Timer.instance().scheduleTask(new Timer.Task() {
            @Override
            public void run() {
                sendRequest(method, url, body, callback, retry + 1, newTimeout);
            }
        }, timeout);
    }

    private static void logMessage(String msg) {
        GfxUtil.logTagged("qqq HTTPClientV2: ", msg);
    }

    /**
     * A package-level alias of logMessage, so other classes in this package log under the same
     * tag.
     */
    static void logInfo(String msg) {
        logMessage(msg);
    }

    // Public API Methods

    // Put subscription data to backend
    public static void putSubscription(ConsentHttpClient.ResultCallback callback, String subscriptionId, JsonBuilder content) {
        // When content is null or content.game2() is 0, this only logs and never calls the
        // callback.
        if (content == null || content.game2() == 0) {
            logMessage("putV2Subscription error: content is null");
        } else {
            // The id is saved before sending, so it is kept even if the request is later throttled
            // or fails.
            Prefs.putString("LastSubTransactionId", subscriptionId);
            String url = buildSubscriptionUrl(subscriptionId);
            sendRequest("PUT", url, content, callback, 3, 2.0F);
        }
    }

    // Get subscription data from backend
    public static void getSubscription(String subscriptionId, final TokenListener retrieve) {
        // Passes 3 and 2.0 as putSubscription does, so the same retry schedule applies.
        String url = buildSubscriptionUrl(subscriptionId);
        sendGetRequest(url, new ConsentHttpClient.ResultCallback() {
            @Override
            public void onResult(ConsentHttpClient.HttpAnswer getAnswer) {
                // Null answers, from throttling, cancellation or each failed attempt, are only
                // logged; retrieve is not called for them.
                if (getAnswer != null && getAnswer.json != null) {
                    logInfo("handleHttpResponse getAnswer JSON: " + getAnswer.json);
                    JsonValue json = getAnswer.json;
                    try {
                        // If Status is absent, including in the null-valued answer from an empty
                        // 204 body, get returns null and the getString call throws, so the catch
                        // below skips retrieve.
                        JsonValue statusNode = json.get("Status");
                        String kind = statusNode.getString("Kind", "unknown");
                        logInfo("qqq V2 Subscription Response: Kind: " + kind +
                            ", FinishesAt: " + statusNode.getString("FinishesAt", "") +
                            ", ProductId: " + json.getString("ProductId", "") +
                            ", Environment: " + json.getString("Environment", "") +
                            ", Payload: " + json.getString("Payload", ""));

                        // Kind is passed on as the raw server string, or as unknown when Status
                        // has no Kind field.
                        retrieve.onValue(kind);
                    } catch (Exception e) {
                        logInfo("Failed to parse subscription JSON: " + e.getMessage());
                    }
                } else {
                    logInfo("getV2Subscription failed: no valid response.");
                }
            }
        }, 3, 2.0F);
    }
}
