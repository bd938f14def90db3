/*
 * Sends form-encoded POSTs to a metrics server and turns the JSON replies into HttpAnswer objects
 * tagged with a ResultState. Metrics and game events go out only after the current consent version
 * is confirmed. confirmConsent posts to /confirm, stores a per-version preference flag on success,
 * and answers later calls locally. Every request goes through post, which lazily creates one
 * shared instance and calls executePost. executePost adds device fields, arms a 5 second cancel
 * timer and hands listener outcomes to the callback through Gdx.app.postRunnable, so callbacks run
 * on the app thread.
 */
package com.garvatia.liner;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net.HttpRequest;
import com.badlogic.gdx.Net.HttpResponse;
import com.badlogic.gdx.Net.HttpResponseListener;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Timer;

import app.consent2.CmpManager;
import app.game3.Constants;
import app.game3.TextHolder;
import com.badlogic.gdx.net.HttpParametersUtils;
import app.game2.GfxUtil;
import app.game2.Prefs;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class ConsentHttpClient {
    /**
     * Set false at the start of each executePost and true by any listener outcome. The timeout
     * task reads it to decide whether to cancel, and one flag serves every request.
     */
    private static final AtomicBoolean requestDone = new AtomicBoolean(false);

    /**
     * Created on the first post and reused by all later posts.
     */
    private static ConsentHttpClient instance;
    /**
     * Throttles confirmConsent: while it is true, new confirm calls get a null answer. It is
     * cleared by a confirmed success, or once 40 seconds pass without confirmation.
     */
    private static boolean requestInFlight = false;
    /**
     * Wall-clock milliseconds of the last /confirm send, used for the 40 second reset.
     */
    private static long lastRequestTime = 0;
    /**
     * Set once the server returns success 1. After that the 40 second reset no longer clears
     * requestInFlight.
     */
    private static boolean confirmed = false;

    // Cancels the request if no response has arrived after 5 seconds
    private static void scheduleTimeout(final HttpRequest request) {
        // The task captures this request so it cancels that exact one. cancelRequest logs and
        // swallows any exception from cancelHttpRequest.
        final Timer.Task task = new Timer.Task() {
            private static void cancelRequest(HttpRequest request) {
                GfxUtil.logMessage("httphelper failed try to load custom error");
                try {
                    Gdx.net.cancelHttpRequest(request);
                    GfxUtil.logMessage("httphelper custom cancelHttpRequest ok: " + request);
                } catch (Exception e) {
                    GfxUtil.logMessage("httphelper custom cancelHttpRequest error: " + e.getLocalizedMessage());
                }
            }

            @Override
            public void run() {
                if (!requestDone.get()) {
                    Gdx.app.postRunnable(() -> cancelRequest(request));
                }
            }
        };
        // Fires after 5 seconds, well before the 15000 ms timeout set in executePost, so a slow
        // request is cut at 5 seconds first.
        Timer.schedule(task, 5.0F);
    }

    /**
     * Posts params to /session once consent is confirmed. The map is mutated: the version key is
     * added here and device fields in executePost.
     */
    public static void sendMetrics(final ResultCallback callback, final HashMap<String, String> params) {
        confirmConsent(new ResultCallback() {
            @Override
            public void onResult(HttpAnswer answer) {
                // A null answer means a confirm is already in flight, so nothing is sent.
                if (answer != null) {
                    // VALID_SUCCESS comes from parseResponse whenever success is absent or not 0,
                    // not only when it is 1.
                    if (answer.state == ResultState.VALID_SUCCESS) {
                        params.put("api_metrics_version", "1.0.0");
                        post(GameContext.lnMetricsUrl + "/session", callback, params, true);
                    }
                }
            }
        });
        // When the flag is already set, confirmConsent answered CANCEL above, so the inner
        // callback sent nothing and this branch sends instead.
        if (Prefs.getBoolean("confirm_end" + CmpManager.getCurrentState().getConsentVersion())) {
            params.put("api_metrics_version", "1.0.0");
            post(GameContext.lnMetricsUrl + "/session", callback, params, true);
        }
    }

    // Confirms the current consent version with the server; once confirmed, later calls are answered locally.
    public static void confirmConsent(final ResultCallback callback) {

        // The key carries the consent version. If the version is 3 the key is confirm_end3, so a
        // new consent version needs a fresh confirm.
        if (Prefs.getBoolean("confirm_end" + CmpManager.getCurrentState().getConsentVersion())) {
            if (callback != null)
                callback.onResult(new HttpAnswer(new JsonValue(JsonValue.ValueType.nullValue), ResultState.CANCEL));
            return;
        }
        //Prevent double calls for server
        long dt = System.currentTimeMillis() - lastRequestTime;
        // Example: a confirm sent at t=0 that never succeeds blocks calls at t=10s, which get
        // null. A call at t=45s is past 40000 ms, so it clears the flag and sends again.
        if (dt > 40000 && !confirmed)
            requestInFlight = false;
        if (requestInFlight) {
            if (callback != null) {
                // Callers treat null as "try later": sendMetrics and sendGameEvent send nothing on
                // it.
                callback.onResult(null);
            }
            return;
        }
        lastRequestTime = System.currentTimeMillis();
        requestInFlight = true;
        // Only consent fields go here; post is called with true, so executePost adds the device
        // fields.
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", Prefs.getString("guid"));
        params.put("gdpr", CmpManager.getCurrentState().isGdprApply() ? "1" : "0");
        params.put("server_time", Prefs.getString("server_time"));
        params.put("source", CmpManager.getCurrentState().getSource() + "");
        params.put("consent_ver", CmpManager.getCurrentState().getConsentVersion() + "");
        params.put("api_metrics_version", "1.0.0");

        post(GameContext.lnMetricsUrl + "/confirm", new ResultCallback() {
            @Override
            public void onResult(HttpAnswer answer) {
                // Exceptions from reading success, such as a non-numeric value, are swallowed so
                // the caller's callback still runs.
                try {
                    // Only success equal to 1 sets the flag. Any other outcome leaves
                    // requestInFlight true until the 40 second reset.
                    if (answer != null && answer.state == ResultState.VALID_SUCCESS) {
                        if (answer.json.get("success") != null && answer.json.getInt("success") == 1) {
                            Prefs.putBoolean("confirm_end" + CmpManager.getCurrentState().getConsentVersion(), true);
                            confirmed = true;
                            requestInFlight = false;
                        }
                    }
                } catch (Exception e) {
                }
                // The callback receives the answer as it came, whatever its state.
                if (callback != null)
                    callback.onResult(answer);
            }
        }, params, true);
    }


    /**
     * Same confirm-then-send pattern as sendMetrics, posting to /game.
     */
    public static void sendGameEvent(final ResultCallback callback, final HashMap<String, String> params) {
        confirmConsent(new ResultCallback() {
            @Override
            public void onResult(HttpAnswer answer) {
                if (answer != null) {
                    if (answer.state == ResultState.VALID_SUCCESS) {
                        params.put("api_metrics_version", "1.0.0");
                        post(GameContext.lnMetricsUrl + "/game", callback, params, true);
                    }
                }
            }
        });
        if (Prefs.getBoolean("confirm_end" + CmpManager.getCurrentState().getConsentVersion())) {
            params.put("api_metrics_version", "1.0.0");
            post(GameContext.lnMetricsUrl + "/game", callback, params, true);
        }
    }


    /**
     * Writes device and app fields into the given map and returns that same map. Keys already
     * present, including user_id, are overwritten.
     */
    private static HashMap<String, String> addDeviceInfo(HashMap<String, String> params) {
        params.put("store", Constants.storeName);
        params.put("device", Constants.platformName);
        params.put("model", Constants.myPlatform);
        params.put("brand", Constants.brandKey);
        params.put("appid", "liner");
        params.put("user_id", Prefs.getString("guid"));
        params.put("package_name", Constants.bundleIdKey);
        params.put("os_name", Constants.osKey);
        params.put("os_version", Constants.osName);
        params.put("app_version", Constants.appVersion);
        boolean isOptOut = Prefs.getSharedBoolean("f_ccpa_opt_out");
        // When the shared CCPA opt-out flag is set, the advertising id, locale and alt id are sent
        // as "unknown".
        if (isOptOut) {
            params.put("advertising_id", "unknown");
            params.put("locale", "unknown");
            params.put("alt_id", "unknown");
        } else {
            params.put("advertising_id", Prefs.getString("devID"));
            params.put("locale", Constants.languageCode);
            params.put("alt_id", Constants.altVariant);
        }
        params.put("is_limit_ad_tracking_enabled", Constants.loggingEnabled ? "1" : "0");
        // limit_tracking is "1" exactly when opted out, while is_limit_ad_tracking_enabled follows
        // Constants.loggingEnabled.
        params.put("limit_tracking", !isOptOut ? "0" : "1");
        return params;
    }

    /**
     * The fourth argument reaches executePost as needDeviceInfo, so true adds the device fields.
     */
    public static void post(String urlStr, ResultCallback callback, HashMap<String, String> params, boolean showErrorMessage) {
        if (instance == null) {
            instance = new ConsentHttpClient();
        }
        instance.executePost(urlStr, callback, params, showErrorMessage);
    }

    /**
     * Example: {"success":0,"show":1,"message":"x"} gives VALID_FAIL with needsShow true and
     * message x. {"success":1} or an object with no success gives VALID_SUCCESS. A parse failure
     * or a null result gives INVALID.
     */
    private static HttpAnswer parseResponse(String strAnswer) {
        JsonValue json;
        HttpAnswer answer;
        try {
            JsonReader parser = new JsonReader();
            json = parser.parse(strAnswer);
            if (json == null) {
                GfxUtil.logMessage("server answer\n==============================");
                GfxUtil.logMessage(strAnswer);
                GfxUtil.logMessage("==============================\nend server answer");
                return new HttpAnswer(new JsonValue(JsonValue.ValueType.nullValue), ResultState.INVALID);
            } else if (json.get("success") == null || json.getInt("success") != 0) {
                answer = new HttpAnswer(json, ResultState.VALID_SUCCESS);
            } else {
                answer = new HttpAnswer(json, ResultState.VALID_FAIL);
                answer.needsShow = json.get("show") != null && json.getInt("show") == 1;
                // getString without a default throws when message is missing, so such a fail reply
                // becomes INVALID through the catch below.
                answer.message = json.getString("message");
                return answer;
            }
        } catch (Exception e) {
            GfxUtil.logMessage(e.getMessage());
            GfxUtil.logMessage("server answer\n==============================");
            GfxUtil.logMessage(strAnswer);
            GfxUtil.logMessage("==============================\nend server answer");
            return new HttpAnswer(new JsonValue(JsonValue.ValueType.nullValue), ResultState.INVALID);
        }
        try {
            // The default keeps the constructor's empty message when the reply has none. Errors
            // here are ignored so the answer still returns.
            answer.message = json.getString("message", answer.message);
            answer.needsShow = json.get("show") != null && json.getInt("show") == 1;
        } catch (Exception e) {
        }
        return answer;
    }

    /**
     * Builds and sends one POST. Listener methods may run off the app thread, so each posts its
     * callback work through Gdx.app.postRunnable.
     */
    public void executePost(final String url, final ResultCallback callback, HashMap<String, String> params, boolean needDeviceInfo) {
        requestDone.set(false);
        final HttpRequest request = new HttpRequest("POST");
        request.setUrl(url);
        request.setHeader("Accept", "application/json");
        request.setHeader("Content-Type", "application/x-www-form-urlencoded");

        // The cds-id value goes back and forth: it is sent when stored and replaced by any
        // non-empty cds-id in a response.
        String cdsId = Prefs.getString("cds_id");
        if (!cdsId.isEmpty())
            request.setHeader("cds-id", cdsId);

        request.setTimeOut(15000);
        // A null map is replaced so the device fields and the body can still be built.
        if (params == null)
            params = new HashMap<>();
        if (needDeviceInfo)
            addDeviceInfo(params);
        String urlParameters = HttpParametersUtils.convertHttpParameters(params);
        GfxUtil.logMessage("httphelper request:\nurl: " + url + "\n" + params.toString());
        request.setContent(urlParameters);
        // The timer is armed before sending so it covers the whole request.
        scheduleTimeout(request);
        Gdx.net.sendHttpRequest(request, new HttpResponseListener() {
            @Override
            public void failed(final Throwable t) {
                // Transport failures reach the callback as INTERNET_ERROR with the localized
                // internet error message.
                requestDone.set(true);
                Gdx.app.postRunnable(new Runnable() {
                    public void run() {
                        GfxUtil.logMessage("httphelper failed: " + t.getMessage());
                        if (callback != null) {
                            callback.onResult(new HttpAnswer(new JsonValue(JsonValue.ValueType.nullValue), ResultState.INTERNET_ERROR));
                        }
                    }
                });
            }

            @Override
            public void cancelled() {
                requestDone.set(true);
                Gdx.app.postRunnable(new Runnable() {
                    public void run() {
                        GfxUtil.logMessage("httphelper cancelled.");
                        if (callback != null) {
                            callback.onResult(new HttpAnswer(new JsonValue(JsonValue.ValueType.nullValue), ResultState.CANCEL));
                        }
                    }
                });
            }

            @Override
            public void handleHttpResponse(final HttpResponse rsp) {
                requestDone.set(true);
                // A null response sets the flag but never calls the callback. A failure reading
                // its body reports INVALID.
                if (rsp != null) {
                    try {
                        // The body is read here, before posting, because the response is used
                        // inside this method.
                        final String strAnswer = rsp.getResultAsString();
                        GfxUtil.logMessage("httphelper answer: \nurl: " + url + "\n" + strAnswer);

                        try {
                            String header = rsp.getHeader("cds-id");
                            if (header != null && !header.isEmpty()) {
                                Prefs.putString("cds_id", header);
                            }
                        } catch (Exception e) {
                            GfxUtil.logMessage("httphelper header parse error: " + e.getLocalizedMessage());
                        }

                        Gdx.app.postRunnable(new Runnable() {
                            public void run() {
                                // Errors from parsing or from the callback itself are only logged,
                                // and nothing is passed on.
                                try {
                                    HttpAnswer answer = parseResponse(strAnswer);
                                    if (callback != null) {
                                        callback.onResult(answer);
                                    }
                                } catch (Exception e) {
                                    GfxUtil.logMessage("httphelper postRunnable error: " + e.getLocalizedMessage());
                                }
                            }
                        });
                    } catch (Exception e) {
                        GfxUtil.logMessage("httphelper handleHttpResponse error: " + e.getLocalizedMessage());
                        // A failure reading the body or posting the runnable reaches the callback
                        // as INVALID.
                        Gdx.app.postRunnable(new Runnable() {
                            public void run() {
                                if (callback != null) {
                                    callback.onResult(new HttpAnswer(new JsonValue(JsonValue.ValueType.nullValue), ResultState.INVALID));
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * INVALID means unparsable, VALID_SUCCESS and VALID_FAIL follow the success field,
     * INTERNET_ERROR means transport failure, and CANCEL means cancelled or already confirmed.
     */
    public enum ResultState {
        INVALID,
        VALID_SUCCESS,
        VALID_FAIL,
        INTERNET_ERROR,
        CANCEL
    }

    public interface ResultCallback {
        void onResult(HttpAnswer request);
    }

    /**
     * Result passed to every callback. json is a null-valued JsonValue rather than null when there
     * is no usable reply.
     */
    public static class HttpAnswer {
        public JsonValue json;
        public ResultState state;
        public boolean needsShow;
        public String message;
        public int statusCode;

        /**
         * Sets a default message by state: empty for VALID_SUCCESS, TextHolder.internetError for
         * VALID_FAIL, INTERNET_ERROR and INVALID, and "Canceled Request" for CANCEL. parseResponse
         * may replace it.
         */
        public HttpAnswer(JsonValue json, ResultState state) {
            this.json = json;
            this.state = state;
            this.needsShow = false;
            this.message = "";
            switch (state) {
                case VALID_SUCCESS:
                    break;
                case VALID_FAIL:
                case INTERNET_ERROR:
                case INVALID:
                    this.message = TextHolder.internetError;
                    break;
                case CANCEL:
                    this.message = "Canceled Request";
                    break;
            }
        }

        @Override
        public String toString() {
            return "HTTPAnswer{" +
                    "jsonObject=" + json +
                    ", stateJSON=" + state +
                    ", message='" + message + '\'' +
                    ", isNeedShow=" + needsShow +
                    ", statusCode=" + statusCode +
                    '}';
        }
    }
}
