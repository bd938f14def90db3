// Stand-in for Google Play Billing (com.android.billingclient.api), which is not served outside Google's
// Maven. It answers unpaid: it connects, knows no products and no purchases, and a purchase flow ends
// USER_CANCELED. Called members only.
package com.android.billingclient.api;

import java.util.List;

public final class BillingFlowParams {
	private List<ProductDetailsParams> products;

	public List<ProductDetailsParams> getProductDetailsParamsList() { return products; }

	public static Builder newBuilder() { return new Builder(); }

	public static final class Builder {
		private final BillingFlowParams params = new BillingFlowParams();

		public Builder setProductDetailsParamsList(List<ProductDetailsParams> products) { params.products = products; return this; }
		public BillingFlowParams build() { return params; }
	}

	public static final class ProductDetailsParams {
		private ProductDetails details;
		private String offerToken;

		public static Builder newBuilder() { return new Builder(); }

		public static final class Builder {
			private final ProductDetailsParams params = new ProductDetailsParams();

			public Builder setProductDetails(ProductDetails details) { params.details = details; return this; }
			public Builder setOfferToken(String token) { params.offerToken = token; return this; }
			public ProductDetailsParams build() { return params; }
		}
	}
}
