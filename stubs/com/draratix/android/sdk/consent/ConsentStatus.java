// Stand-in for the DraraTix (renamed HyprMX) video ad SDK, which can't be had here: the user's consent state.
package com.draratix.android.sdk.consent;

public enum ConsentStatus {
	CONSENT_STATUS_UNKNOWN, CONSENT_GIVEN, CONSENT_DECLINED
}
