/*
 * Declares the platform services the game calls into, for one implementation to supply; it hands
 * out a VibrationController and takes a JsonBuilder for navigation. Consent shows up as queries, a
 * request that takes a Runnable, a grant and an update notification.
 */
package app.bridge;

import app.error.JsonBuilder;

import java.util.HashMap;

/**
 * What the game asks of the platform: analytics, consent, store links and mail, toasts and the
 * vibration controller.
 */
public interface ActionHandler {
    void trackError(String message, boolean isException);

    void openPrivacySettings(String url);

    void setUserProperty(String key, String value);

    void showToast(String text);

    boolean isConsentHandled();

    boolean requestInAppReview();

    void initializeAdsConfig();

    boolean isConsentDialogNeeded();

    void sendEmail(String emailTarget, String emailSubject, String emailBody);

    /**
     * Overloads the name-only trackEvent with a string parameter map and an instant flag.
     */
    void trackEvent(String eventName, HashMap<String, String> params, boolean instant);

    void onConsentUpdated();

    void openUri(String url);

    void grantConsent(boolean consentGiven);

    void onGameCreate();

    void showPrivacySettings();

    void navigate(JsonBuilder jsonBuilder);

    void requestConsent(Runnable action);

    void trackEvent(String eventName);

    VibrationController getVibrationController();

}
