// Stand-in for the Chartboost SDK (com.chartboost.sdk), which is not served here: plain; it keeps what it is told. Called members only.
package com.chartboost.sdk.privacy.model;

public class GDPR extends DataUseConsent {
    public enum GDPR_CONSENT { NON_BEHAVIORAL, BEHAVIORAL }

    public GDPR(GDPR_CONSENT consent) { super("gdpr", consent); }
}
