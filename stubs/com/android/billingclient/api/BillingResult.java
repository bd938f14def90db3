// Stand-in for Google Play Billing (com.android.billingclient.api), which is not served outside Google's
// Maven. It answers unpaid: it connects, knows no products and no purchases, and a purchase flow ends
// USER_CANCELED. Called members only.
package com.android.billingclient.api;

public final class BillingResult {
	private int responseCode;
	private String debugMessage = "";

	public int getResponseCode() { return responseCode; }
	public String getDebugMessage() { return debugMessage; }

	public static Builder newBuilder() { return new Builder(); }

	public static final class Builder {
		private final BillingResult result = new BillingResult();

		public Builder setResponseCode(int code) { result.responseCode = code; return this; }
		public Builder setDebugMessage(String message) { result.debugMessage = message; return this; }
		public BillingResult build() { return result; }
	}

	@Override
	public String toString() {
		return "BillingResult{" + responseCode + ", " + debugMessage + "}";
	}
}
