// Stand-in for Google Play Billing (com.android.billingclient.api), which is not served outside Google's
// Maven. It answers unpaid: it connects, knows no products and no purchases, and a purchase flow ends
// USER_CANCELED. Called members only.
package com.android.billingclient.api;

public final class ConsumeParams {
	private String purchaseToken;

	public String getPurchaseToken() { return purchaseToken; }

	public static Builder newBuilder() { return new Builder(); }

	public static final class Builder {
		private final ConsumeParams params = new ConsumeParams();

		public Builder setPurchaseToken(String token) { params.purchaseToken = token; return this; }
		public ConsumeParams build() { return params; }
	}
}
