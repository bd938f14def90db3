package app.bridge;

/**
 * The A/B test SDK: the config asked for comes back to the callback, which also carries its events.
 */
public interface WebBridge {

    void setAdjustId(String adjustId);

    void requestConfig(BridgeCallback callback);

    void setConfigAccepted(boolean accepted);

    void initialize();

    interface BridgeCallback {

        void sendEvent(String eventPayload);

        void provideConfig(String configJson);
    }

}
