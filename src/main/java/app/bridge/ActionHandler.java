package app.bridge;

import app.error.JsonBuilder;

import java.util.HashMap;

/**
 * getState hands out the VibrationController; configure gets raw JSON config plus string options,
 * and firstTime marks the first call.
 */
public interface ActionHandler {
    void setOption(String keyName, boolean value);

    void importData(String jsonData);

    void putValue(String key, String value);

    void respond(String requestId);

    boolean isEnabled();

    boolean isActive();

    void close();

    boolean isPaused();

    void reportError(String origin, String line, String message);

    void configure(String jsonConfig, HashMap<String, String> arrayOfOptions, boolean firstTime);

    void reset();

    void openUri(String url);

    void grantConsent(boolean visible);

    void refresh();

    void showPrivacySettings();

    void navigate(JsonBuilder jsonBuilder);

    void post(Runnable toRun);

    void load(String url);

    VibrationController getState();

}
