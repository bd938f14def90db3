/*
 * Runs one config distribution request against a timeout: the constructor starts a sleeping thread
 * and the network call at once. Both sides take the object's lock; if the timeout wins it sends
 * "{}" to onError, and a result that comes later still reaches onResponse, marked expired, with
 * its own event data.
 */
package app.abtest;

import java.util.HashMap;

/**
 * Handles response/error and timeout
 */

public class AbTestRequest {

    /**
     * Written by the two callbacks while holding this object's monitor.
     */
    private boolean timedOut = false;
    private boolean responded = false;
    private Thread timeoutThread;

    public AbTestRequest(final SdkConfig config, final Callback callback) {
        if (timeoutThread != null) {
            try {
                timeoutThread.interrupt();
                timeoutThread = null;
            } catch (Exception ignored) {
            }
        }
        timeoutThread = new Thread() {
            @Override
            public void run() {
                try {
                    // An interrupt only ends the wait early; the timeout check below still runs.
                    sleep(config.timeoutMs);
                } catch (InterruptedException ignored) {
                }
                synchronized (AbTestRequest.this) {
                // Still false means no result has arrived, so the request counts as timed out.
                if (!responded) {
                    timedOut = true;
                    NetUtils.log("Request timeout: skip ab test. continue loading", false);
                    if (callback != null) {
                        callback.onError("{}");
                    }
                }
                }
            }
        };
        timeoutThread.start();
        ConfigApi.sendConfigDistribution(config, new ConfigApi.ConfigCallback() {
            @Override
            public void onResult(ConfigApi.ConfigResult result) {
                synchronized (AbTestRequest.this) {
                    responded = true;
                }
                AbTestEvent event = new AbTestEvent("1")
                        .withResponse(result.getJson().toString())
                        .withExpired(timedOut)
                        .withElapsedMs((int) result.getElapsed());
                HashMap<String, String> paramsMap = new HashMap<>();
                paramsMap.put("time_ms", "" + result.getElapsed());
                // A 200 that arrived after the timeout is reported as status_code -3; any other
                // status passes through unchanged.
                if (timedOut && result.getStatus() == 200) {
                    paramsMap.put("status_code", "-3");
                } else {
                    paramsMap.put("status_code", "" + result.getStatus());
                }

                // Adds abtest_code -7 when no cds id is stored yet.
                if (config.cdsIdHolder.getCdsId().isEmpty()) {
                    paramsMap.put("abtest_code", "-7");
                }
                event.withEventData(NetUtils.buildEventJson("request_ab_time", paramsMap));
                if (callback != null) {
                    callback.onResponse(event, true);
                }
            }
        });
    }

    protected interface Callback {
        void onResponse(AbTestEvent event, boolean fromRequest);

        void onError(String error);
    }
}
