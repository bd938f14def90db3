package app.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.garvatia.liner.ConsentHttpClient;
import com.garvatia.liner.GameContext;

import java.util.Hashtable;
import java.util.Locale;

import app.error.JsonBuilder;
import app.game2.Logger2;
import app.purchase.PurchaseReporter;
import app.purchase.PurchaseTokenStore;
import app.subscription.PurchaseJsonBuilder;
import app.subscription.SubscriptionApi;
import app.subscription.TrackingDataHolder;

/**
 * The two ends of a subscription purchase: starting the store's purchase flow from a buy button,
 * and reporting a new purchase to the subscription server.
 */
public class BillingPurchaseFlow {

    /**
     * A player who already has the subscription is not asked to pay again; otherwise the store's
     * purchase flow starts for sku. Its result comes back through BillingManager's listener.
     */
    public static void checkSubscription(Activity activity, TrackingDataHolder purchaseContext, GameContext game,
                                         BillingManager billingManager, String sku) {
        if (game.isPremium()) {
            Logger2.logWarning("BillingPurchaseFlow", "Subscription already active, " + sku + " not bought again");
            return;
        }
        Logger2.logWarning("BillingPurchaseFlow", "Purchase flow for " + sku + " on "
                + (purchaseContext != null ? purchaseContext.storeName : "unknown store"));
        billingManager.initiatePurchase(sku, BillingClient.ProductType.SUBS);
    }

    /**
     * Reports a new purchase: a subscription goes to the subscription server under its order id,
     * any other product to the purchase tracking server. The token counts as processed once the
     * server has taken it.
     */
    public static void sendPurchaseEvent(String adid, String deviceId, String alt, String sku, String orderId,
                                         String purchaseToken, String appVersion, long purchaseTime) {
        Hashtable<String, String> identifiers = new Hashtable<>();
        if (adid != null) identifiers.put("adid", adid);
        if (deviceId != null) identifiers.put("gps_adid", deviceId);
        if (alt != null) identifiers.put("android_id", alt);
        String[] price = GameContext.getPriceParts(sku);
        TrackingDataHolder tracking = SubscriptionApi.trackingData;
        JsonBuilder json = PurchaseJsonBuilder.buildPurchaseJson(tracking, identifiers, sku,
                purchaseToken, price[1], price[0], Locale.getDefault().getCountry(), appVersion);
        ConsentHttpClient.ResultCallback taken = answer -> {
            if (answer != null && answer.state == ConsentHttpClient.ResultState.VALID_SUCCESS) {
                PurchaseTokenStore.saveProcessedToken(purchaseToken, purchaseTime, 0L, "BillingPurchaseFlow");
            }
        };
        if (sku.equals(GameContext.monthlySubscriptionSku) || sku.equals(GameContext.weeklySubscriptionSku)) {
            SubscriptionApi.putSubscription(taken, orderId, json);
        } else if (tracking != null) {
            PurchaseReporter.sendPurchaseConfirmation(taken, tracking.platform, tracking.store, tracking.appId, orderId, json);
        }
    }
}
