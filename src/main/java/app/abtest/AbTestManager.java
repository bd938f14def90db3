/*
 * Drives the A/B config flow as one lazily created instance, reached only through the static entry
 * points. init builds an SdkConfig whose ready callback moves the state to INITIALIZED and, when
 * auto_ask is set or a request came in during initialization, starts an AbTestRequest. The result
 * is stored in response, handed to the ConfigListener on a main-looper Handler, and its event JSON
 * goes out through the same listener. setConfigAccepted then sends an ack on acceptance; a non-200
 * ack answer starts delayed resends on a background thread. State only moves forward in SdkState
 * order unless the move is forced, which is how init resets it.
 */
package app.abtest;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class AbTestManager {

    private static AbTestManager instance;
    /**
     * Bound to the main looper on first use, so runnables posted from request or timeout threads
     * run on the main thread.
     */
    private Handler handler;
    /**
     * Latest event from a request; applyConfig nulls it once the client accepts or declines.
     */
    private AbTestEvent response;
    /**
     * Keeps the last non-null listener given to doRequestConfig; while it is null, configs and
     * events are not delivered.
     */
    private ConfigListener listener;
    private SdkConfig sdkConfig;
    private SdkState state = SdkState.NOT_INITIALIZED;
    /**
     * Set when a request arrives during INITIALIZING, so onReady sends it once initialization
     * finishes; cleared there.
     */
    private boolean initPending = false;

    /**
     * SdkConfig calls this from its own background thread, so the follow-up request starts off the
     * main thread.
     */
    private final SdkConfig.ReadyListener stateCallback = new SdkConfig.ReadyListener() {
        @Override
        public void onReady() {
            setState(SdkState.INITIALIZED);
            if (sdkConfig.autoAsk || initPending) {
                initPending = false;
                doRequestConfig(listener);
            }
        }
    };

    /**
     * Any non-200 status starts ackRetry on a new thread, and the resend passes this same
     * callback, so each failed resend can schedule another.
     */
    private final ConfigApi.ConfigCallback ackCallback = new ConfigApi.ConfigCallback() {
        @Override
        public void onResult(ConfigApi.ConfigResult result) {
            if (result.getStatus() != 200) {
                new Thread(ackRetry).start();
            }
        }
    };

    // Resends the ack after a delay, at most 10 times in total
    private final Runnable ackRetry = new Runnable() {
        // Shared by every run of ackRetry and never reset. Example: runs 1 to 10 decrement it to 9
        // through 0 and send; run 11 reaches -1 and returns without sending.
        int attemptsLeft = 10;

        @Override
        public void run() {
            attemptsLeft--;
            if (attemptsLeft < 0) {
                return;
            }
            try {
                // Waits 20 s; an interrupt only logs, and the resend still happens.
                Thread.sleep(20000);
            } catch (InterruptedException e) {
                NetUtils.log("Resend ack sleep thread error: " + e.getLocalizedMessage(), false);
            }
            ConfigApi.sendConfigAck(sdkConfig, ackCallback);
        }
    };

    private AbTestManager() {
    }

    /**
     * Forward-only move: changeState ignores any target whose ordinal is not above the current
     * one.
     */
    private void setState(SdkState stage) {
        changeState(stage, false);
    }
    private void applyConfig(final boolean accepted) {
        // Posted to the main looper, so the checks see the state at the time the runnable runs,
        // not when setConfigAccepted was called.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                // RESPONSE_PROVIDED is the last state, so only it passes; anything earlier means
                // the listener never got a config.
                if (state.ordinal() < SdkState.RESPONSE_PROVIDED.ordinal()) {
                    NetUtils.log("Nothing to apply! Config wasn't provided to client yet!", true);
                    return;
                }
                if (state == SdkState.NOT_INITIALIZED) {
                    NetUtils.log("You must initialize SDK before accepting config.", true);
                    return;
                }
                // A second accept or decline finds response already nulled below and stops here,
                // so one response leads to at most one ack.
                if (state == SdkState.RESPONSE_PROVIDED && response == null) {
                    NetUtils.log("Config was applyed or config is null!", false);
                    return;
                }
                if (accepted) {
                    NetUtils.log("Success! Config was accepted by client", false);
                } else {
                    NetUtils.log("Config was declined by client", false);
                }
                if (accepted) {
                    ConfigApi.sendConfigAck(sdkConfig, ackCallback);
                }

                // Clearing response marks this config as handled for the check above.
                response = null;
            }
        });
    }


    private void changeState(SdkState nextState, boolean force) {
        // Without force, equal or lower targets are dropped, e.g. HAS_RESPONSE (4) to REQUEST_SENT
        // (3); initSdk forces the move back to NOT_INITIALIZED.
        if (nextState.ordinal() <= state.ordinal() && !force) return;
        NetUtils.log("State changed from " + this.state.toString() + " to " + nextState.toString(), false);
        state = nextState;
    }

    public static void setAdjustId(String id) {
        getInstance().storeAdjustId(id);
    }

    public static void setLogEnabled(boolean enabled) {
        // Before init the value goes into a static override that the SdkConfig constructor reads;
        // after init it is set on the live config.
        if (getInstance().sdkConfig == null) {
            SdkConfig.logOverride = enabled;
        } else {
            getInstance().sdkConfig.setLogEnabled(enabled);
        }
    }

    public static void setConfigAccepted(boolean result) {
        getInstance().applyConfig(result);
    }

    public static void setTabletMode(boolean isTablet) {
        // Same pattern as setLogEnabled; after init the instance setter also recomputes deviceType
        // at once.
        if (getInstance().sdkConfig == null) {
            SdkConfig.tabletOverride = isTablet;
        } else {
            getInstance().sdkConfig.setTabletOverride(isTablet);
        }
    }

    public static void init(Context appContext) {
        getInstance().initSdk(appContext);
    }

    /**
     * Runs only while the persisted merged flag is false and both ids are present; a 200 answer
     * sets the flag, so later calls, even after restarts, return early.
     */
    private void matchId(String adjustId) {
        if (sdkConfig.isIdsMerged()) {
            NetUtils.log("matchID: ids was already merged. skip", false);
            return;
        }
        if (TextUtils.isEmpty(adjustId)) {
            NetUtils.log("matchID: adjustId is empty. skip", true);
            return;
        }
        if (TextUtils.isEmpty(sdkConfig.cdsIdHolder.getCdsId())) {
            NetUtils.log("matchID: cdsId is empty. skip", true);
            return;
        }
        ConfigApi.sendConfigMatch(sdkConfig, adjustId, new ConfigApi.ConfigCallback() {
            @Override
            public void onResult(ConfigApi.ConfigResult result) {
                // A null or non-200 result stores false, leaving the next matchId call free to
                // retry.
                sdkConfig.setIdsMerged(result != null && result.getStatus() == 200);
            }
        });
    }

    /** The game's label (casual, skilled...) that the config request sends. */
    public static void setLabel(String label) {
        // A static field, so the value survives any number of init calls.
        SdkConfig.cachedValue = label;
    }

    public static void setLayoutMode(boolean isLayout) {
        // Same pattern as setLogEnabled, applied to deviceLayout.
        if (getInstance().sdkConfig == null) {
            SdkConfig.layoutOverride = isLayout;
        } else {
            getInstance().sdkConfig.setLayoutOverride(isLayout);
        }
    }

    /**
     * Also carries the timeout text "{}" from onError. With no listener the text is dropped and
     * the state is left as it was.
     */
    private void deliverConfig(final String config) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    NetUtils.log("Providing config to client...", false);
                    // Set before the callback; this is the state applyConfig requires before it
                    // will ack.
                    setState(SdkState.RESPONSE_PROVIDED);
                    listener.provideConfig(config);
                }
            }
        });
    }

    /**
     * With autoRequested true, an expired response (one that came after the timeout) is logged
     * instead of delivered, while its event is still dispatched.
     */
    private void handleResponse(boolean autoRequested) {
        if (response == null) {
            return;
        }
        if (state.ordinal() < SdkState.HAS_RESPONSE.ordinal()) {
            NetUtils.log("Nothing to provide. Please, send request", false);
            return;
        }
        // When the timeout delivery has already run, the state is RESPONSE_PROVIDED and a late
        // response only sends its event here.
        if (state == SdkState.RESPONSE_PROVIDED) {
            dispatchEvent(response);
            NetUtils.log("Nothing to provide. Response was provided", false);
            return;
        }
        if (listener != null) {
            sdkConfig.cdsIdHolder.getCdsId();
            if (autoRequested) {
                if (!response.isExpired()) {
                    deliverConfig(response.getResponse());
                } else {
                    NetUtils.log("Test request expired. callback ignored.", false);
                }
            } else {
                deliverConfig(response.getResponse());
            }
            dispatchEvent(response);
        } else {
            NetUtils.log("Listener is null. Caching response", false);
        }
        // Each handled response retries matching the stored id, including one saved in an earlier
        // launch; matchId returns early once merged.
        if (!TextUtils.isEmpty(sdkConfig.getAdjustId())) {
            matchId(sdkConfig.getAdjustId());
        }
    }

    public static void requestConfig(ConfigListener listener) {
        getInstance().doRequestConfig(listener);
    }

    private void doRequestConfig(ConfigListener listener) {
        // A null listener keeps the previous one; this lets onReady pass the stored listener back
        // in.
        if(listener != null) {
            this.listener = listener;
        }
        switch (state) {
            case NOT_INITIALIZED:
                NetUtils.log("You must initialize SDK before requesting config.", true);
                break;
            case INITIALIZING:
                initPending = true;
                NetUtils.log("SDK is initializing now. Request will be sent after initialization", false);
                break;
            case INITIALIZED:
                // The request starts its timeout thread and network call in its constructor; no
                // reference to it is kept.
                new AbTestRequest(sdkConfig, new AbTestRequest.Callback() {
                    @Override
                    public void onResponse(AbTestEvent event, boolean autoRequested) {
                        setState(SdkState.HAS_RESPONSE);
                        response = event;
                        // Passes true whatever flag the callback received, so handleResponse
                        // always applies its expired check.
                        handleResponse(true);
                    }

                    @Override
                    public void onError(String error) {
                        // Only the state changes here and response stays as it was; deliverConfig
                        // hands the error text to the listener as if it were a config.
                        setState(SdkState.HAS_RESPONSE);
                        deliverConfig(error);
                    }
                });
                // Set after construction: if the request reports before this line, HAS_RESPONSE is
                // already set and this backward move is ignored.
                setState(SdkState.REQUEST_SENT);
                break;
            // In the later states the call only replaces the listener; no new request is sent.
            default:
        }
    }


    private Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }


    private void dispatchEvent(final AbTestEvent event) {
        // Sends the data once: after listener.sendEvent it is set to "". With no listener the data
        // stays pending for a later dispatch of the same event.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                NetUtils.log("prepare sending event: " + event, false);
                if (event == null) {
                    return;
                }
                String eventData = event.getEventData();
                if (!TextUtils.isEmpty(eventData)) {
                    NetUtils.log("Sending event: " + eventData, false);
                    if (listener != null) {
                        listener.sendEvent(eventData);
                        event.withEventData("");
                    }
                }
            }
        });
    }


    private static AbTestManager getInstance() {
        if (instance == null) {
            instance = new AbTestManager();
        }

        return instance;
    }

    private void storeAdjustId(String adjustId) {
        // NOT_INITIALIZED also covers a failed init, so the id is dropped rather than stored.
        if (state == SdkState.NOT_INITIALIZED) {
            NetUtils.log("You must initialize SDK before setting Adjust Id.", true);
            return;
        }
        if (sdkConfig != null && !TextUtils.isEmpty(adjustId)) {
            sdkConfig.setAdjustId(adjustId);
            // Before INITIALIZED the id is only saved; handleResponse reads it back through
            // getAdjustId and matches it then.
            if (state.ordinal() >= SdkState.INITIALIZED.ordinal()) {
                matchId(adjustId);
            }
        }
    }

    private void initSdk(Context appContext) {
        // A repeat init after INITIALIZED forces the state back to NOT_INITIALIZED and builds a
        // new SdkConfig; a call during INITIALIZING is ignored below.
        if (state.ordinal() >= SdkState.INITIALIZED.ordinal()) {
            NetUtils.log("SDK was initialized yet. SDK state: " + this.state.toString() + ". Reset sdk state", true);
            changeState(SdkState.NOT_INITIALIZED, true);
        }
        if (state == SdkState.INITIALIZING) {
            NetUtils.log("SDK is initializing right now. skipping.", true);
            return;
        }
        if(sdkConfig == null && state != SdkState.NOT_INITIALIZED) {
            NetUtils.log("params didn't initilized.", true);
            return;
        }

        setState(SdkState.INITIALIZING);
        try {
            // Throws when the asset is empty or its JSON lacks app_id; on success onReady arrives
            // later from SdkConfig's own thread.
            sdkConfig = new SdkConfig(appContext, stateCallback);
        } catch (Exception e) {
            e.printStackTrace();
            NetUtils.log("initialization error: " + e.getMessage(), true);
            // Forced because NOT_INITIALIZED is below INITIALIZING; sdkConfig keeps its previous
            // value, since the assignment never happened.
            changeState(SdkState.NOT_INITIALIZED, true);
        }
    }


}
