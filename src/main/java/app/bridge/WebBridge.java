package app.bridge;

/**
 * The callback carries both outgoing events and incoming command JSON.
 */
public interface WebBridge {

    void sendMessage(String message);

    void setCallback(BridgeCallback callback);

    void setEnabled(boolean enabled);

    void initialize();

    interface BridgeCallback {

        void sendEvent(String eventPayload);

        void onMessage(String commandJson);
    }

}
