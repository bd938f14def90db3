// Stand-in for Google Play Billing (com.android.billingclient.api), which is not served outside Google's
// Maven. It answers unpaid: it connects, knows no products and no purchases, and a purchase flow ends
// USER_CANCELED. Called members only.
// A purchase is read from its JSON record, as the store hands it over with its signature.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Purchase {
	public static final class PurchaseState {
		public static final int UNSPECIFIED_STATE = 0;
		public static final int PURCHASED = 1;
		public static final int PENDING = 2;
	}

	private final String json;
	private final String signature;
	private final JSONObject data;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		this.json = jsonPurchaseInfo;
		this.signature = signature;
		this.data = new JSONObject(jsonPurchaseInfo);
	}

	public String getOriginalJson() { return json; }
	public String getSignature() { return signature; }
	public String getOrderId() { return data.optString("orderId"); }
	public String getPurchaseToken() { return data.optString("purchaseToken"); }
	public long getPurchaseTime() { return data.optLong("purchaseTime"); }
	public int getPurchaseState() { return data.optInt("purchaseState", PurchaseState.PURCHASED); }
	public boolean isAcknowledged() { return data.optBoolean("acknowledged"); }
	public String getDeveloperPayload() { return data.optString("developerPayload"); }

	public List<String> getProducts() {
		List<String> products = new ArrayList<>();
		JSONArray ids = data.optJSONArray("productIds");
		if (ids != null) for (int i = 0; i < ids.length(); i++) products.add(ids.optString(i));
		else if (data.has("productId")) products.add(data.optString("productId"));
		return products;
	}

	@Override
	public String toString() {
		return "Purchase. Json: " + json;
	}
}
