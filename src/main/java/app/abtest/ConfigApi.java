/*
 * Sends form-encoded POST requests to three endpoints under a gate base URL and returns each
 * outcome as a ConfigResult holding parsed JSON, the HTTP status and elapsed milliseconds. The
 * static send methods build the form fields and URL from an SdkConfig, then delegate to one lazily
 * created shared instance whose HttpClient2 runs the request on a worker thread. sendPost attaches
 * the stored cds-id header. On success it copies any cds-id and cds-gate response headers back
 * into the config's holders, so later requests use the updated id and base URL. Callbacks run on a
 * worker thread, or on the caller's thread when the request fails before it is queued.
 */
package app.abtest;

import androidx.annotation.NonNull;

import java.util.HashMap;

import org.json.JSONObject;

class ConfigApi {

    /**
     * Receives the result of a request, possibly on a network worker thread, so an implementation
     * that touches UI state must switch threads itself.
     */
    protected interface ConfigCallback {
        void onResult(ConfigResult configResult);
    }

    /**
     * Immutable outcome of one request. json is an empty object rather than null when the body is
     * missing or unparseable. status is the HTTP code, -1 when no code could be read, or -2 when
     * the request itself failed.
     */
    protected static class ConfigResult {
        private final JSONObject json;
        private final int status;
        /**
         * Wall-clock milliseconds from just before submission to the moment the listener ran.
         */
        private final long elapsed;

        public ConfigResult(JSONObject json, int status, long elapsed) {
            this.json = json;
            this.status = status;
            this.elapsed = elapsed;
        }

        public JSONObject getJson() {
            return json;
        }

        public long getElapsed() {
            return elapsed;
        }

        public int getStatus() {
            return status;
        }
    }

    protected ConfigApi() {
        // With the client's direct-handoff pool, at most 10 requests run at once; an 11th
        // simultaneous request is rejected and reported through onFailure.
        this.client = new HttpClient2(10);
    }

    /**
     * Shared by all static send methods, so every request goes through one client and one thread
     * pool.
     */
    private static ConfigApi instance;
    private final HttpClient2 client;

    private static ConfigApi getInstance() {
        if (instance == null) {
            instance = new ConfigApi();
        }
        return instance;
    }

    /**
     * A null or empty body becomes "{}". A body that is not a JSON object, such as "[1]" or an
     * HTML error page, is logged as an error and replaced by an empty object, while status and
     * elapsed are kept.
     */
    private ConfigResult parseResponse(String result, int status, long elapsed) {
        if (result == null || result.isEmpty()) {
            result = "{}";
        }

        try {
            JSONObject jsonObject = new JSONObject(result);
            return new ConfigResult(jsonObject, status, elapsed);
        } catch (Exception e) {
            NetUtils.log("Parse response error:\n" + result + "\nend response\n" +
                    e.getMessage(), true);
            return new ConfigResult(new JSONObject(), status, elapsed);
        }
    }

    /**
     * Starts the request asynchronously and returns at once; the returned Request is the key under
     * which the client tracks this request's listener and connection. The holders are read here on
     * the calling thread and written later from the worker thread.
     */
    private HttpClient2.Request sendPost(@NonNull final SdkConfig.CdsIdHolder cdsIdHolder,
                                         @NonNull final SdkConfig.CdsGate cdsGate,
                                         @NonNull final String urlString, final ConfigCallback callback, HashMap<String, String> postData) {
        final HttpClient2.Request request = new HttpClient2.Request("POST");
        request.setUrl(urlString);
        request.addHeader("Accept", "*/*");
        request.addHeader("Accept-Encoding", "identity");
        request.addHeader("Content-Type", "application/x-www-form-urlencoded");
        // The id header is sent only once an id is known, for example after an earlier response
        // supplied one; getCdsId must not return null here.
        if (!cdsIdHolder.getCdsId().isEmpty()) {
            request.addHeader("cds-id", cdsIdHolder.getCdsId());
        }
        // The client uses this value for both the connect timeout and the read timeout.
        request.setTimeout(15 * 1000); // 15 seconds
        if (postData == null) {
            postData = new HashMap<>();
        }
        // A null map becomes empty, so the body is "" rather than null; the client writes this
        // body to the output stream.
        request.setBody(NetUtils.buildQuery(postData));

        NetUtils.log("\nRequest:\nrequest url:" + urlString +
                "\nheader:\n" + request.getHeaders2().toString() +
                "\ndata:\n" + postData.toString(), false);

        // Taken before submission, so elapsed covers the connection, the upload and the response,
        // up to the moment the listener runs.
        final long startTime = System.currentTimeMillis();
        client.execute(request, new HttpClient2.ResponseListener() {
            @Override
            public void onFailure(Throwable exception) {
                final long elapsed = System.currentTimeMillis() - startTime;
                // -2 separates a transport failure from any HTTP status. The null body makes the
                // result carry an empty JSON object.
                final ConfigResult configResult = parseResponse(null, -2, elapsed);
                NetUtils.log("Http request failed: " +
                        exception.getMessage(), false);
                if (callback != null) {
                    callback.onResult(configResult);
                }
            }

            @Override
            public void onSuccess(HttpClient2.Response response) {
                // A null response returns here without invoking the callback.
                if (response == null) {
                    return;
                }
                final long elapsed = System.currentTimeMillis() - startTime;
                String headerCdsId;
                // Each header is read in its own try block, so a failure reading cds-id still lets
                // cds-gate be updated.
                try {
                    headerCdsId = response.getHeader("cds-id");
                    if (headerCdsId != null && !headerCdsId.isEmpty()) {
                        cdsIdHolder.setCdsId(headerCdsId);
                    }
                } catch (Exception e) {
                    NetUtils.log("Getting headers error. " +
                            "cds-id not found", false);
                }
                try {
                    String headerCdsGate = response.getHeader("cds-gate");
                    if (headerCdsGate != null && !headerCdsGate.isEmpty()) {
                        // The next send call reads the gate when it builds its URL, so this value
                        // becomes the base for that request.
                        cdsGate.setCdsGate(headerCdsGate);
                    }
                } catch (Exception e) {
                    NetUtils.log("Getting headers error. " +
                            "cds-gate not found", false);
                }

                // Read before logging because reading consumes and closes the stream.
                // ConnectionResponse.getBody returns "" rather than null, so the isEmpty call
                // below never sees null.
                final String result = response.getBody();

                NetUtils.log("\nResponse:\nresponse url: " + urlString +
                        "\nresponse code: " + response.getStatus() + ", " +
                        "response time(ms): " + elapsed +
                        "\nheader:\n" + response.getHeaders().toString() +
                        "\ndata:\n" + (result.isEmpty() ? "{}" : result), false);

                // Non-2xx statuses are parsed too, so a JSON error body reaches the callback along
                // with its status.
                final ConfigResult configResult = parseResponse(result, response.getStatus(), elapsed);

                if (callback != null) {
                    callback.onResult(configResult);
                }
            }
        });
        return request;
    }

    /**
     * Posts an empty form body to gate + "/v2/config-ack/" + appId. The gate is read at call time,
     * so it reflects any cds-gate header received earlier.
     */
    public static HttpClient2.Request sendConfigAck(@NonNull SdkConfig sdkConfig, ConfigCallback callback) {
        return ConfigApi.getInstance().sendPost(sdkConfig.cdsIdHolder, sdkConfig.cdsGateHolder,
                sdkConfig.cdsGateHolder.getCdsGate() + "/v2/config-ack/" + sdkConfig.appId, callback, null);
    }

    /**
     * Posts the single field adjustId; a null adjustId would make URLEncoder throw inside sendPost
     * before anything is sent.
     */
    public static HttpClient2.Request sendConfigMatch(@NonNull SdkConfig sdkConfig, @NonNull String adjustId, ConfigCallback callback) {
        final HashMap<String, String> postData = new HashMap<>();
        postData.put("adjustId", adjustId);
        return ConfigApi.getInstance().sendPost(sdkConfig.cdsIdHolder, sdkConfig.cdsGateHolder,
                sdkConfig.cdsGateHolder.getCdsGate() + "/v2/config-match-ids/" + sdkConfig.appId, callback, postData);
    }

    /**
     * Every field must be non-null, because buildQuery passes each value to URLEncoder and a null
     * throws from this call before any request is sent. lat is sent as the string "true" or
     * "false", and label comes from a static value shared by all SdkConfig instances.
     */
    public static HttpClient2.Request sendConfigDistribution(@NonNull SdkConfig sdkConfig, ConfigCallback callback) {
        final HashMap<String, String> postData = new HashMap<>();
        postData.put("language", sdkConfig.language);
        postData.put("deviceType", sdkConfig.deviceType);
        postData.put("deviceModel", sdkConfig.deviceModel);
        postData.put("osVersion", sdkConfig.osVersion);
        postData.put("appVersion", sdkConfig.appVersion);
        postData.put("lat", sdkConfig.limitAdTracking ? "true" : "false");
        postData.put("installDate", sdkConfig.installDate);
        postData.put("ad_deviceType", sdkConfig.deviceLayout);
        postData.put("label", SdkConfig.cachedValue);

        return getInstance().sendPost(sdkConfig.cdsIdHolder, sdkConfig.cdsGateHolder,
                sdkConfig.cdsGateHolder.getCdsGate() + "/v2/config-distribution/" + sdkConfig.appId, callback, postData);
    }
}
