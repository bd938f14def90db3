// Stand-in for the Adjust SDK (com.adjust.sdk), not served on Maven Central here. It keeps what is
// tracked in the log, gives this install a random adid and calls back the listeners the app waits for.
// Called members only.
package com.adjust.sdk;

public class AdjustPlayStoreSubscription {
	private final long price;
	private final String currency, sku, orderId;
	private long purchaseTime;

	public AdjustPlayStoreSubscription(long price, String currency, String sku, String orderId, String signature, String purchaseToken) {
		this.price = price;
		this.currency = currency;
		this.sku = sku;
		this.orderId = orderId;
	}

	public void setPurchaseTime(long purchaseTime) {
		this.purchaseTime = purchaseTime;
	}

	@Override
	public String toString() {
		return sku + " " + price + " " + currency + " order " + orderId + " at " + purchaseTime;
	}
}
