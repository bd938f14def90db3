package app.abtest;

/**
 * Interface for set callback for {@link AbTestManager#requestConfig(ConfigListener)}
 */
public interface ConfigListener {
    /**
     * Receives the config text, or "{}" when the request timed out.
     */
    void provideConfig(String config);

    /**
     * Receives event JSON; each event's data is passed here at most once.
     */
    void sendEvent(String event);

}
