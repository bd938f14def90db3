// Stand-in for Google Play Billing (com.android.billingclient.api), which is not served outside Google's
// Maven. It answers unpaid: it connects, knows no products and no purchases, and a purchase flow ends
// USER_CANCELED. Called members only.
package com.android.billingclient.api;

public final class QueryPurchasesParams {
	private String productType;

	public String getProductType() { return productType; }

	public static Builder newBuilder() { return new Builder(); }

	public static final class Builder {
		private final QueryPurchasesParams params = new QueryPurchasesParams();

		public Builder setProductType(String type) { params.productType = type; return this; }
		public QueryPurchasesParams build() { return params; }
	}
}
