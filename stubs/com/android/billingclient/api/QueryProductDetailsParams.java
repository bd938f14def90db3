// Stand-in for Google Play Billing (com.android.billingclient.api), which is not served outside Google's
// Maven. It answers unpaid: it connects, knows no products and no purchases, and a purchase flow ends
// USER_CANCELED. Called members only.
package com.android.billingclient.api;

import java.util.List;

public final class QueryProductDetailsParams {
	private List<Product> products;

	public List<Product> getProductList() { return products; }

	public static Builder newBuilder() { return new Builder(); }

	public static final class Builder {
		private final QueryProductDetailsParams params = new QueryProductDetailsParams();

		public Builder setProductList(List<Product> products) { params.products = products; return this; }
		public QueryProductDetailsParams build() { return params; }
	}

	public static final class Product {
		private String productId, productType;

		public String getProductId() { return productId; }
		public String getProductType() { return productType; }

		public static Builder newBuilder() { return new Builder(); }

		public static final class Builder {
			private final Product product = new Product();

			public Builder setProductId(String id) { product.productId = id; return this; }
			public Builder setProductType(String type) { product.productType = type; return this; }
			public Product build() { return product; }
		}
	}
}
