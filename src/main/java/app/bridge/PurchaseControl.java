package app.bridge;

/**
 * The store's purchases: a subscription is bought by plan, and restore asks the store again.
 */
public interface PurchaseControl {

    void buyMonthlySubscription(boolean isFromBonus);

    void restorePurchases();

    void stop();

    void buyWeeklySubscription(boolean isTrial);

}
