package app.bridge;

import app.error.JsonBuilder;

import java.util.HashMap;

/**
 * getState hands out the VibrationController; configure gets raw JSON config plus string options,
 * and firstTime marks the first call.
 */
public interface ActionHandler {
    void trackError(String keyName, boolean value);

    void openPrivacySettings(String jsonData);

    void setUserProperty(String key, String value);

    void showToast(String requestId);

    boolean isConsentHandled();

    boolean requestInAppReview();

    void initializeAdsConfig();

    boolean isConsentDialogNeeded();

    void sendEmail(String origin, String line, String message);

    void trackEvent(String jsonConfig, HashMap<String, String> arrayOfOptions, boolean firstTime);

    void onConsentUpdated();

    void openUri(String url);

    void grantConsent(boolean visible);

    void onGameCreate();

    void showPrivacySettings();

    void navigate(JsonBuilder jsonBuilder);

    void requestConsent(Runnable toRun);

    void trackEvent(String url);

    VibrationController getVibrationController();

}
