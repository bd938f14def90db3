package app.bridge;

/**
 * The callback carries both outgoing events and incoming command JSON.
 */
public interface WebBridge {

    void setAdjustId(String message);

    void requestConfig(BridgeCallback callback);

    void setConfigAccepted(boolean enabled);

    void initialize();

    interface BridgeCallback {

        void sendEvent(String eventPayload);

        void provideConfig(String configJson);
    }

}
