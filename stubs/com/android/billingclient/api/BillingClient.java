// Stand-in for Google Play Billing (com.android.billingclient.api), which is not served outside Google's
// Maven. It answers unpaid: it connects, knows no products and no purchases, and a purchase flow ends
// USER_CANCELED. Called members only.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * Every answer is posted to the main looper, so listeners run after the calling method returns.
 * The ready flag is set only when the posted connection callback runs and is cleared by
 * endConnection, and isFeatureSupported reads it.
 */
public class BillingClient {
	public static final class BillingResponseCode {
		public static final int SERVICE_UNAVAILABLE = 2;
		public static final int OK = 0;
		public static final int USER_CANCELED = 1;
		public static final int ITEM_UNAVAILABLE = 4;
		public static final int ERROR = 6;
	}

	public static final class ProductType {
		public static final String INAPP = "inapp";
		public static final String SUBS = "subs";
	}

	public static final class FeatureType {
		public static final String SUBSCRIPTIONS = "subscriptions";
	}

	public static final class Builder {
		private PurchasesUpdatedListener listener;

		public Builder setListener(PurchasesUpdatedListener listener) {
			this.listener = listener;
			return this;
		}

		public Builder enablePendingPurchases() {
			return this;
		}

		public BillingClient build() {
			return new BillingClient(listener);
		}
	}

	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	private final PurchasesUpdatedListener listener;
	private final Handler main = new Handler(Looper.getMainLooper());
	private boolean ready;

	private BillingClient(PurchasesUpdatedListener listener) {
		this.listener = listener;
	}

	private static BillingResult result(int code) {
		return BillingResult.newBuilder().setResponseCode(code).build();
	}

	public void startConnection(BillingClientStateListener stateListener) {
		main.post(() -> {
			ready = true;
			stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
		});
	}

	public void endConnection() {
		ready = false;
	}

	public boolean isReady() {
		return ready;
	}

	public BillingResult isFeatureSupported(String feature) {
		return result(ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_UNAVAILABLE);
	}

	public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
		main.post(() -> l.onProductDetailsResponse(result(BillingResponseCode.OK), new ArrayList<>()));
	}

	public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
		main.post(() -> l.onQueryPurchasesResponse(result(BillingResponseCode.OK), new ArrayList<>()));
	}

	public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener l) {
		main.post(() -> l.onPurchaseHistoryResponse(result(BillingResponseCode.OK), new ArrayList<>()));
	}

	public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
		// Acknowledge and consume always answer ITEM_UNAVAILABLE here, while Play Billing sends
		// the token to the store and can answer OK.
		main.post(() -> l.onAcknowledgePurchaseResponse(result(BillingResponseCode.ITEM_UNAVAILABLE)));
	}

	public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
		main.post(() -> l.onConsumeResponse(result(BillingResponseCode.ITEM_UNAVAILABLE), params.getPurchaseToken()));
	}

	/** Unpaid: the flow ends as if the user closed the payment sheet. */
	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		main.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null));
		return result(BillingResponseCode.OK);
	}
}
