// Stand-in for Google Play Billing (com.android.billingclient.api), which is not served outside Google's
// Maven. It answers unpaid: it connects, knows no products and no purchases, and a purchase flow ends
// USER_CANCELED. Called members only.
package com.android.billingclient.api;

import java.util.List;

public final class ProductDetails {
	private final String productId;

	ProductDetails(String productId) {
		this.productId = productId;
	}

	public String getProductId() { return productId; }
	public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() { return null; }
	public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() { return null; }

	public static final class OneTimePurchaseOfferDetails {
		public long getPriceAmountMicros() { return 0; }
		public String getPriceCurrencyCode() { return ""; }
		public String getFormattedPrice() { return ""; }
	}

	public static final class SubscriptionOfferDetails {
		public String getOfferToken() { return ""; }
		public PricingPhases getPricingPhases() { return new PricingPhases(); }
	}

	public static final class PricingPhases {
		public List<PricingPhase> getPricingPhaseList() { return java.util.Collections.emptyList(); }
	}

	public static final class PricingPhase {
		public long getPriceAmountMicros() { return 0; }
		public String getPriceCurrencyCode() { return ""; }
		public String getFormattedPrice() { return ""; }
	}
}
