/*
 * Builds the three POST requests of the A/B test exchange (config ack, id match and distribution)
 * from the current gate URL and app id, and turns each network outcome into an ABTestResponse for
 * the caller's listener. All requests go through one lazily created instance whose JavaNetHelper
 * runs them on background threads, so listener callbacks arrive off the calling thread. The
 * response headers cds-id and cds-gate are written back into the params helpers, so a server reply
 * can change the id sent with, and the gate used by, later requests. Status -2 marks a transport
 * failure and -3 a cancellation, and in both cases the JSON is empty.
 */
package com.almedex.bitest;

import java.util.HashMap;

import org.json.JSONObject;

class HttpHelper {

    private final JavaNetHelper netHelper;
    private static HttpHelper instance;

    protected HttpHelper() {
        // Allows up to 10 requests in flight; with all 10 busy, further requests fail at once.
        netHelper = new JavaNetHelper(10);
    }

    /**
     * Returns the request object already handed to the network layer; the URL, headers and body
     * are fixed before sending.
     */
    private JavaNetHelper.HttpRequest postRequest(final ABTestParams.CdsId cdsId, final ABTestParams.CdsGate cdsGate, final String url, final ABTestResponseListener listener, HashMap<String,String> data) {
        JavaNetHelper.HttpRequest req = new JavaNetHelper.HttpRequest("POST");
        req.setUrl(url);
        req.setHeader("Accept", "*/*");
        req.setHeader("Accept-Encoding", "deflate, br");
        req.setHeader("Content-Type", "application/x-www-form-urlencoded");
        // The cds-id header is sent only once an id is known, so the first request on a fresh
        // install goes without it.
        if (!cdsId.getCdsId().isEmpty()) req.setHeader("cds-id",cdsId.getCdsId());
        req.setTimeOut(15000);
        // A null map sends an empty form body.
        if (data == null) data = new HashMap<>();
        req.setContent(ABLogger.encodeParams(data));
        ABLogger.log("\nRequest:\nrequest url:" + url + "\nheader:\n" + req.getHeaders().toString() + "\ndata:\n" + data.toString(), false);

        // Measured before submission, so requestTime includes connecting and waiting for a pool
        // thread as well as the transfer.
        final long startTime = System.currentTimeMillis();
        netHelper.sendRequest(req, new JavaNetHelper.HttpResponseListener() {

            @Override
            public void handleHttpResponse(JavaNetHelper.HttpResponse httpResponse) {
                // A null response produces no listener call at all.
                if (httpResponse != null) {
                    final long endTime = System.currentTimeMillis();
                    long requestTime = endTime - startTime;
                    try {
                        String cdsIdString = httpResponse.getHeader("cds-id");
                        if (cdsIdString!=null && !cdsIdString.isEmpty()) cdsId.setCdsId(cdsIdString);
                    } catch (Exception e) { ABLogger.log("Getting headers error. cds-id not found", false);}
                    try {
                        String gateString = httpResponse.getHeader("cds-gate");
                        if (gateString!=null && !gateString.isEmpty()) cdsGate.setCdsGate(gateString);
                    } catch (Exception e) { ABLogger.log("Getting headers error. cds-gate not found", false);}

                    // The body must be read inside this callback, because JavaNetHelper
                    // disconnects the connection as soon as the callback returns.
                    String resultString = httpResponse.getResultAsString();
                    String responseString = "\nResponse:\nresponse url: " + url + "\nresponse code: " + httpResponse.getStatus() +
                            ", response time(ms): " + requestTime + "\nheader:\n" + httpResponse.getHeaders().toString() +
                            "\ndata:\n" + (resultString.isEmpty()?"{}":resultString);
                    ABLogger.log(responseString, false);
                    // An empty or malformed body still produces a response, with an empty JSON
                    // object.
                    ABTestResponse testResponse = parseResponse(resultString, httpResponse.getStatus(), requestTime);
                    if (listener!=null) listener.onAbTestRecieved(testResponse);
                }
            }

            @Override
            public void failed(Throwable t) {
                long requestTime = System.currentTimeMillis() - startTime;
                ABTestResponse testResponse = parseResponse(null, -2, requestTime);
                ABLogger.log("Http request failed: " + t.getMessage(), false);
                if (listener!=null) listener.onAbTestRecieved(testResponse);
            }

            @Override
            public void cancelled() {
                long requestTime = System.currentTimeMillis() - startTime;
                ABTestResponse testResponse = parseResponse(null, -3, requestTime);
                ABLogger.log("Http request canceled", false);
                if (listener!=null) listener.onAbTestRecieved(testResponse);
            }
        });
        return req;
    }

    /**
     * Sends an empty body; only the cds-id header and the app id in the path identify the device.
     */
    public static JavaNetHelper.HttpRequest requestConfigAck(ABTestParams params, ABTestResponseListener listener) {
        String url = params.cdsGate.getCdsGate() + "/v2/config-ack/" + params.appId;
        return getInstance().postRequest(params.cdsId, params.cdsGate, url, listener, null);
    }

    public static JavaNetHelper.HttpRequest requestIdMatch(ABTestParams params, String adjustId, ABTestResponseListener listener) {
        HashMap<String,String> data = new HashMap<>();
        data.put("adjustId", adjustId);
        String url = params.cdsGate.getCdsGate() + "/v2/config-match-ids/" + params.appId;
        return getInstance().postRequest(params.cdsId, params.cdsGate, url, listener, data);
    }

    /**
     * The lat field reflects limitAdTracking at call time, so a call made before the ready
     * callback sends "false".
     */
    public static JavaNetHelper.HttpRequest requestDistribution(ABTestParams params, ABTestResponseListener listener) {
        HashMap<String,String> data = new HashMap<>();
        data.put("language", params.language);
        data.put("deviceType", params.deviceType);
        data.put("deviceModel", params.deviceModel);
        data.put("osVersion", params.osVersion);
        data.put("appVersion", params.appVersion);
        data.put("lat", params.limitAdTracking?"true":"false");
        data.put("installDate", params.installDate);
        data.put("ad_deviceType", params.adDeviceType);
        data.put("label", ABTestParams.label);
        String url = params.cdsGate.getCdsGate() + "/v2/config-distribution/" + params.appId;
        return getInstance().postRequest(params.cdsId, params.cdsGate, url, listener, data);
    }

    /**
     * Creates the shared instance on first use, so every request shares one thread pool.
     */
    private static HttpHelper getInstance() {
        if (instance==null) instance = new HttpHelper();
        return instance;
    }

    /**
     * Null or empty text becomes "{}", and a parse error is logged and replaced by an empty
     * object, so the caller always gets a response carrying the status and the request time.
     */
    private ABTestResponse parseResponse(String result, int status, long timeForRequest) {
        if (result == null || result.isEmpty()) result = "{}";
        JSONObject json;
        try {
            json = new JSONObject(result);
            return new ABTestResponse(json, status, timeForRequest);
        } catch (Exception e) {
            ABLogger.log("Parse response error:\n" + result + "\nend response\n" + e.getMessage(), true);
            json = new JSONObject();
            return new ABTestResponse(json, status, timeForRequest);
        }
    }

    /**
     * Holds the parsed body, the HTTP status or a negative failure code, and the elapsed
     * milliseconds.
     */
    protected static class ABTestResponse {
        private final JSONObject jsonObject;
        private final int statusCode;
        private final long timeForRequest;

        public ABTestResponse(JSONObject jsonObject, int statusCode, long timeForRequest) {
            this.jsonObject = jsonObject;
            this.statusCode = statusCode;
            this.timeForRequest = timeForRequest;
        }

        public JSONObject getJsonObject() {
            return jsonObject;
        }
        public int getStatusCode() {
            return statusCode;
        }
        public long getTimeForRequest() {
            return timeForRequest;
        }
    }

    protected static interface ABTestResponseListener {
        void onAbTestRecieved(ABTestResponse response);
    }
}
