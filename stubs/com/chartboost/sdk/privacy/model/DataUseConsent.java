// Stand-in for the Chartboost SDK (com.chartboost.sdk), which is not served here: plain; it keeps what it is told. Called members only.
package com.chartboost.sdk.privacy.model;

public abstract class DataUseConsent {
    private final String privacyStandard;
    private final Object consent;

    protected DataUseConsent(String privacyStandard, Object consent) {
        this.privacyStandard = privacyStandard;
        this.consent = consent;
    }

    public String getPrivacyStandard() { return privacyStandard; }
    public Object getConsent() { return consent; }
}
