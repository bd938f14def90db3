package com.almedex.fadskit.sdk.api;

/**
 * Consent delegate that FadsKitCmpWrapper.FAdsKitConsentSetDelegate stores.
 */
public interface FAdsKitConsentDelegate {
}
