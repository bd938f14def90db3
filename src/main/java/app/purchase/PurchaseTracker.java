package app.purchase;

import com.garvatia.liner.AnalyticsTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Collects purchases of in-app products that remove no ads and reports them as "purchase"
 * analytics events on flush.
 */
public class PurchaseTracker {
    private final List<HashMap<String, String>> pending = new ArrayList<>();

    public synchronized void sendPurchase(HashMap<String, String> purchaseData) {
        pending.add(purchaseData);
    }

    public synchronized void flush() {
        for (HashMap<String, String> purchase : pending) {
            AnalyticsTracker.trackEvent("purchase", AnalyticsTracker.toParamMap(purchase), AnalyticsTracker.TrackTarget.ALL);
        }
        pending.clear();
    }
}
