/*
 * Wraps the Play Billing client for one activity: it connects, fetches product details and owned
 * subscriptions, launches purchase flows, and acknowledges or consumes purchases, reporting
 * results to a PurchaseListener. Connection state lives in setupFinished, and client operations go
 * through executeServiceRequest, which runs them at once when connected or connects first.
 * Purchases reach onPurchasesUpdated either from the client or re-dispatched from inventory
 * queries. There they are filtered by state, by a per-token cache and by PurchaseTokenStore, then
 * passed to handlePurchase, which verifies the signature, validates, acknowledges and sends
 * analytics. Product details cached in skuDetailsMap feed price lookups, purchase analytics and
 * the purchase flow.
 */
package app.billing;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;
import com.garvatia.liner.AnalyticsTracker;
import com.garvatia.liner.DeviceIds;
import com.garvatia.liner.GameContext;

import app.analytics.AnalyticsKeys;
import app.analytics.TypedValue;
import app.game2.Logger2;
import app.game3.MainThreadPoster;
import app.game3.TextHolder;
import app.purchase.PurchaseState;
import app.purchase.PurchaseTokenStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registered as the client's purchases-updated listener in the constructor, so the billing client
 * calls onPurchasesUpdated for new purchases; handleQueryResult also calls it with queried
 * purchases.
 */
public class BillingManager implements PurchasesUpdatedListener {

    /**
     * Null after destroy(); each use checks it, and startConnection returns without doing anything
     * when it is null.
     */
    @Nullable
    private BillingClient billingClient;

    @NonNull
    private final PurchaseListener listener;

    /**
     * Supplies the context for the client builder, MainThreadPoster and toasts, and the window for
     * launchBillingFlow; destroy sets it to null.
     */
    @Nullable
    private Activity activity;
    // Tokens of purchases handled in onPurchasesUpdated.
    @Nullable
    private Set<String> acknowledgedTokens;
    /**
     * Tokens passed to consumePurchase, created on the first call and never cleared, so each token
     * is queued for consumption at most once per manager.
     */
    @Nullable
    private Set<String> consumedTokens;

    /**
     * Product details keyed by product id, filled by querySkuDetails responses; a later response
     * replaces entries with the same id. Stays null until the first details response or the first
     * onPurchasesUpdated call that gets past the empty-OK check, which creates it empty.
     */
    @Nullable
    private HashMap<String, ProductDetails>  skuDetailsMap;

    /**
     * True only after a setup attempt returned OK, and cleared on service disconnect;
     * executeServiceRequest and startConnection use it to choose between running work immediately
     * and connecting first.
     */
    private boolean setupFinished;
    /**
     * Tokens for which acknowledgePurchase has queued a request; putIfAbsent makes the check and
     * the insert one atomic step, so two calls for the same token cannot both queue it. Entries
     * are never removed.
     */
    private ConcurrentHashMap<String, Boolean> acknowledgeScheduled = new ConcurrentHashMap<>();
    /**
     * Callbacks to the owner. onSetupFinished fires only from the constructor's first successful
     * connection; the other three relay results from the billing client.
     */
    public interface PurchaseListener {
        void onPurchasesChanged(int code, List<Purchase> purchases);
        void onAcknowledged(Purchase purchase, BillingResult result);
        void onSetupFinished();
        void onConsumed(Purchase purchase, BillingResult result);
    }

    /**
     * Response code of the most recent setup attempt, -1 until one finishes; queryInventoryIfReady
     * compares it with OK.
     */
    private int billingResponseCode = -1;
    /**
     * Last purchase state and purchase time seen for each token in onPurchasesUpdated. A purchase
     * whose state and time both equal the cached pair is skipped, while the same token with a new
     * time passes again.
     */
    private final Map<String, Integer> purchaseStates = new ConcurrentHashMap<>();
    private final Map<String, Long> purchaseTimes = new ConcurrentHashMap<>();

    /**
     * Base64 key passed to verifyPurchaseSignature; the concatenated literals are followed by a
     * final fragment produced at runtime by reversing a short literal.
     */
    private final String publicKey =
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAjK2jj/NjOe3hHIUQv9Zt" +
                    "nLXPfmlwbMxELRzK+hqg/kc0lUJAQkgjCP6x0IRzI6J6gEX8s+DwEZ1zyuD+Tw9Y" +
                    "IghJtN6Fa8Nj6LbRhkgSlmoRXq+MJ28XTgHe0Ol1VNIhFTSa/PhfQ8Rx2YD7azyf" +
                    "nNuZ7n7zK3Tp0cvRP8mMRINBV4DE95/kVhZz2MUPJ8VM6c2YYi9N2ClO8zPUjXUN" +
                    "U1tVO21WQE0BI7Z+ij/WdMKNuQ0s9kJOj5z5kN2SK5prAdlZBa5Z1QhmaYOROqiJ" +
                    "uxmlUfqdi7M8Dja2TRS63sBvAYicFeH40I1a4rNFX5yMdEJ1VC+bTWLQUSAVT80" +
                    new StringBuilder("BAQADIwq+").reverse().toString();

    /**
     * Builds the client with pending purchases enabled and this object as its listener, then
     * connects. On a successful setup it notifies the listener and calls queryInventory(false),
     * which queries only active subscriptions.
     */
    public BillingManager(Activity activity, PurchaseListener listener) {
        log( "Creating Billing client.");

        this.activity = activity;
        this.listener = listener;

        this.billingClient =  BillingClient.newBuilder(activity)
                .setListener(this)
                .enablePendingPurchases()
                .build();

        log( "Starting setup.");

        // Start setup. This is asynchronous and the specified listener will be called
        // once setup completes.
        startConnection(new Runnable() {
            @Override
            public void run() {
                listener.onSetupFinished();

                log( "Setup successful. Querying inventory.");

                queryInventory(false);
            }
        });
    }

    /**
     * Returns false, tracking an error, when the purchase is null, the details map is null or
     * empty, or the purchase lists no products. A token already recorded by PurchaseTokenStore is
     * rejected unless the store flags it as renewed; the purchase time is passed so the store can
     * tell a renewal apart.
     */
    private boolean validatePurchase(Purchase purchase, HashMap<String, ProductDetails> skusDetails) {
        if (purchase == null) {
            AnalyticsTracker.trackError("BillingManager Error extracting purchase, purchase is null.", false);
            return false;
        }

        if (skusDetails == null || skusDetails.isEmpty()) {
            AnalyticsTracker.trackError("BillingManager Error extracting skusDetails, skusDetails is null or isEmpty.", false);
            return false;
        }

        if (purchase.getProducts().isEmpty()) {
            AnalyticsTracker.trackError("BillingManager Error extracting products, products isEmpty.", false);
            return false;
        }

        String purchaseToken = purchase.getPurchaseToken();
        PurchaseState checkPurchase = PurchaseTokenStore.isPurchaseProcessed(purchaseToken, purchase.getPurchaseTime(),
                "BillingManager");
        // Example: processed=true, renewed=false gives false; processed=true, renewed=true gives
        // true, so a renewal is acknowledged and tracked again.
        if (checkPurchase.processed && !checkPurchase.renewed) {
            log("Purchase already processed: " + purchaseToken);
            return false;
        }

        log( "validatePurchase TRUE");

        return true;
    }

    /**
     * The signature check comes first, so a purchase whose JSON does not verify is never
     * acknowledged or tracked. Validation gates acknowledgement and trackPurchase, while the
     * subscription loop below runs whatever the validation result.
     */
    private void handlePurchase(Purchase purchase) {
        if (!verifyPurchaseSignature(purchase.getOriginalJson(), purchase.getSignature())) {
            Logger2.logWarning("BillingManager",
                    "Got a purchase: " + purchase + "; but signature is bad. Skipping...");
            return;
        }

        boolean isValid = validatePurchase(purchase, skuDetailsMap);
        Logger2.logWarning("BillingManager",  "handlePurchase. isValid: " + isValid);

        if (isValid) {
            // acknowledgePurchase returns early for purchases already acknowledged or already
            // scheduled, so passing a renewed purchase here sends no second request.
            acknowledgePurchase(purchase);
        }

        if (isValid) {
            trackPurchase(purchase, skuDetailsMap);
        }

        // Any exception in the per-product loop is logged and swallowed, so an analytics failure
        // does not propagate into onPurchasesUpdated.
        try {
            for (String productId : purchase.getProducts()) {
                ProductDetails productDetails =
                        skuDetailsMap.get(productId);

                // Only products with subscription offers report here, with one trackSubscription
                // call per pricing phase of every offer; two offers of two phases each give four
                // calls.
                if (productDetails != null && productDetails.getSubscriptionOfferDetails() != null) {
                    for (ProductDetails.SubscriptionOfferDetails offer :
                            productDetails.getSubscriptionOfferDetails()) {

                        for (ProductDetails.PricingPhase pricingPhase :
                                offer.getPricingPhases().getPricingPhaseList()) {
                            AnalyticsTracker.trackSubscription(
                                    pricingPhase.getPriceAmountMicros(),
                                    pricingPhase.getPriceCurrencyCode(),
                                    productId,
                                    purchase.getOrderId(),
                                    purchase.getSignature(),
                                    purchase.getPurchaseToken(),
                                    purchase.getPurchaseTime()
                            );
                        }
                    }
                }
            }

            Logger2.logDebug("Got a verified purchase: " + purchase);
        } catch (Exception e) {
            Logger2.logError("BillingManager", "HandlePurchase, error: " + e.getLocalizedMessage());
        }
    }

    /**
     * Runs three independent try blocks, price extraction, the purchase event and per-phase
     * subscription tracking, so a failure in one still lets the later ones run. The reported sku
     * is the first product id, while price and currency come from the last product and phase that
     * set them. Returns true on every path.
     */
    private boolean trackPurchase(Purchase purchase, HashMap<String, ProductDetails> skusDetails) {
        float price = 0.0F;
        String currency = "";
        // get(0) needs a non-empty product list; handlePurchase calls this only after
        // validatePurchase has checked that.
        String sku = purchase.getProducts().get(0);
        String orderId = purchase.getOrderId();

        // --- 1. Extract price and currency safely ---
        try {
            // Each pricing phase overwrites price and currency, so for phases priced 0 and
            // 2_990_000 micros in that order the event carries 2.99. With no matching details
            // price stays 0.0 and currency stays empty.
            for (String sId :
                    purchase.getProducts()) {
                ProductDetails productDetails =
                        skusDetails.get(sId);

                if (productDetails != null) {
                    if (productDetails.getSubscriptionOfferDetails() != null) {
                        for (ProductDetails.SubscriptionOfferDetails offer :
                                productDetails.getSubscriptionOfferDetails()) {
                            for (ProductDetails.PricingPhase pricingPhase :
                                    offer.getPricingPhases().getPricingPhaseList()) {
                                price = convertMicrosToAmount(pricingPhase.getPriceAmountMicros());
                                currency = pricingPhase.getPriceCurrencyCode();
                            }
                        }
                    } else if (productDetails.getOneTimePurchaseOfferDetails() != null) {
                        price = convertMicrosToAmount(productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros());
                        currency = productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
                    } else {
                        log("No ProductDetails for productId: " + sId);
                    }
                }
            }
        } catch (Exception e) {
            log("Error extracting purchase price: " + e.getLocalizedMessage());

            AnalyticsTracker.trackError("BillingManager Error extracting purchase price " + e.getLocalizedMessage(), false);
        }

        // --- 2. Track purchase event ---
        try {
            // Event payload: price as a float, currency, the sku under AnalyticsKeys.skuKey, and
            // the order id as transaction_id, sent to every tracking target.
            HashMap<String, TypedValue> eventData = new HashMap<>();
            eventData.put("price", new TypedValue(price, TypedValue.ValueType.FLOAT));
            eventData.put("currency", new TypedValue(currency, TypedValue.ValueType.STRING));
            eventData.put(AnalyticsKeys.skuKey, new TypedValue(sku, TypedValue.ValueType.STRING));
            eventData.put("transaction_id", new TypedValue(orderId, TypedValue.ValueType.STRING));
            AnalyticsTracker.trackEvent("purchase", eventData, AnalyticsTracker.TrackTarget.ALL);
            log("Tracked purchase event: purchase, " + eventData);
        } catch (Exception e) {
            // При любых ошибках не падаем, просто логируем
            log("Error tracking purchase event: " + e.getLocalizedMessage());

            AnalyticsTracker.trackError("BillingManager Error tracking purchase event: " + e.getLocalizedMessage(), false);
        }

        try {
            for (String productId : purchase.getProducts()) {
                ProductDetails productDetails =
                        skuDetailsMap.get(productId);

                if (productDetails != null && productDetails.getSubscriptionOfferDetails() != null) {
                    for (ProductDetails.SubscriptionOfferDetails offer :
                            productDetails.getSubscriptionOfferDetails()) {
                        for (ProductDetails.PricingPhase pricingPhase :
                                offer.getPricingPhases().getPricingPhaseList()) {
                            AnalyticsTracker.trackSubscription(
                                    pricingPhase.getPriceAmountMicros(),
                                    pricingPhase.getPriceCurrencyCode(),
                                    productId,
                                    purchase.getOrderId(),
                                    purchase.getSignature(),
                                    purchase.getPurchaseToken(),
                                    purchase.getPurchaseTime()
                            );
                        }
                    }
                }
            }
        } catch (Exception e) {
            log("trackPurchaseEvent, error: " + e.getLocalizedMessage());

            AnalyticsTracker.trackError("BillingManager Error in handlePurchase: " + e.getLocalizedMessage(), false);
        }

        log("Got a verified purchase: " + purchase);

        return true;
    }

    /**
     * Play prices are in micros, so 2_990_000 becomes 2.99f; the float divisor keeps the
     * fractional part that integer division would drop.
     */
    private float convertMicrosToAmount(long priceAmountMicros) {
        return priceAmountMicros / 1_000_000.0f;
    }

    /**
     * Throws if the key still contains the placeholder marker, otherwise delegates to
     * AbTestRequests.verifySignature with the key. An IOException is logged and counts as a failed
     * check.
     */
    private boolean verifyPurchaseSignature(String signedData, String signature) {
        if (publicKey.contains("CONSTRUCT_YOUR")) {
            throw new RuntimeException(
                    "Please update your app's public key at: " + "BASE_64_ENCODED_PUBLIC_KEY");
        }

        try {
            return AbTestRequests.verifySignature(publicKey, signedData, signature);
        } catch (IOException e) {
            log( "Got an exception trying to validate a purchase: " + e);
            return false;
        }
    }

    private void log(String message) {
        Logger2.logTagged("BillingManager", message);
    }

    /**
     * On OK the queried purchases are posted through MainThreadPoster and fed to
     * onPurchasesUpdated with a newly built OK result, so owned purchases go through the same
     * filtering and handling as live updates.
     */
    private void handleQueryResult(@NonNull List<Purchase> purchases, @NonNull BillingResult result) {
        if (result == null) {
            log(
                    "Billing client was null or PurchasesResult code is null("
                            + null
                            + ") was bad - quitting");

            AnalyticsTracker.trackError("BillingManager Error Billing client was null or PurchasesResult code is null ", false);
            return;
        } else if (billingClient != null && result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            log( "Query inventory was successful.");

            // getContext returns the activity field, which is null after destroy.
            MainThreadPoster.getInstance(getContext()).post(new Runnable() {
                @Override
                public void run() {
                    // Re-dispatch the queried purchases as a successful update.
                    BillingResult fakeQueryResult = BillingResult.newBuilder()
                            .setResponseCode(BillingClient.BillingResponseCode.OK)
                            .build();
                    onPurchasesUpdated(fakeQueryResult, purchases);
                }
            });
        } else {
            // Non-OK codes are only logged here; logPurchasesResponse has already tracked an ERROR
            // code before this call.
            log(
                    "Billing client was null or result code ("
                            + BillingResponse.fromCode(result.getResponseCode())
                            + ") was bad - quitting");
        }
    }

    /**
     * Logs the code name, time since queryTime and the trimmed debug message, or msg=empty, then
     * each purchase. Only an ERROR code is reported to analytics. Example: a query started 1200 ms
     * earlier logs t=1200ms.
     */
    private void logPurchasesResponse(long queryTime, @NonNull List<Purchase> purchases,  @NonNull BillingResult result,  @NonNull String skuType) {
        BillingResponse responseCodeStr = BillingResponse.fromCode(result.getResponseCode());
        String suffix = result.getDebugMessage().trim();
        if (suffix.isEmpty()) {
            suffix = "msg=empty";
        } else {
            suffix = "msg=" + suffix;
        }
        long elapsedMs = System.currentTimeMillis() - queryTime;
        log( skuType + " :onQueryPurchasesResponse. Code=" + responseCodeStr + ", t=" + elapsedMs + "ms, " + suffix);

        for (Purchase purchase :
                purchases) {
            log( skuType + " :list of purchase: " + purchase.toString());
        }

        if (result.getResponseCode() == BillingClient.BillingResponseCode.ERROR) {
            AnalyticsTracker.trackError("BillingManager Error code is " + responseCodeStr, false);
        }
    }

    /**
     * Only logs: the list comes from the owned-subscriptions query issued after the history query
     * and is labelled subs, without being dispatched to onPurchasesUpdated.
     */
    private void handlePurchaseHistory(long startTime, BillingResult result, List purchaseHistoryRecordList) {
        log( "attempt to invalidate cache via queryPurchaseHistoryAsync.");
        logPurchasesResponse(startTime, purchaseHistoryRecordList, result, "subs");
    }

    private void logDebug(String format, Object... args) {
        Logger2.logFormatted("BillingManager", format, args);
    }

    /**
     * Queries owned subscriptions, and does nothing when the subscriptions feature is not
     * supported. Each response is logged and then passed to handleQueryResult, which dispatches it
     * on OK.
     */
    private void queryActivePurchases(long startTime,  @NonNull BillingClient queryBillingClient) {
        if (areSubscriptionsSupported2()) {
            queryBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                    new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(@NonNull BillingResult _billingResult, @NonNull List<Purchase> _purchases) {
                            logPurchasesResponse(startTime, _purchases, _billingResult, "subs");
                            handleQueryResult(_purchases, _billingResult);
                        }
                    });
        }
    }

    /**
     * Starts a chain: a subscription purchase-history query, then from its callback an
     * owned-subscriptions query whose result is only logged. An unsupported feature is tracked as
     * an error and ends the chain.
     */
    private void queryPurchasesAsync(final long startTime,  @NonNull final BillingClient queryBillingClient) {
        if (!areSubscriptionsSupported2()) {
            AnalyticsTracker.trackError("BillingManager Subscriptions not supported", false);
            return;
        }

        queryBillingClient.queryPurchaseHistoryAsync(QueryPurchaseHistoryParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                (result, purchases) -> {
                    handlePurchasesResult(queryBillingClient, startTime, result, purchases);
                });
    }

    /**
     * Starts the owned-subscriptions query; its callback hands the response to
     * handlePurchaseHistory with the original startTime, so the logged time spans both queries.
     */
    private void handlePurchasesResult(BillingClient queryBillingClient, long startTime, BillingResult _billingResult, List _purchases) {
        queryBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                (innerResult, purchaseList) -> {
                    handlePurchaseHistory(startTime, innerResult, purchaseList);
                });
    }
    /**
     * When connected, runs the runnable synchronously on the calling thread; otherwise starts a
     * connection and runs it from the setup callback only on OK. A null runnable is tracked as an
     * error when connected, and is passed on and skipped by startConnection when not.
     */
    private void executeServiceRequest(Runnable runnable) {
        if (setupFinished) {
            if (runnable != null) {
                runnable.run();
            } else {
                AnalyticsTracker.trackError("BillingManager Error executeServiceRequest Runnable is null", false);
            }
        } else {
            startConnection(runnable);
        }
    }

    /**
     * With queryAsync true, both the history chain and the active-purchases query start; with
     * false, only active purchases are queried. queryTime is taken once so every log in one call
     * measures from the same moment.
     */
    public void queryInventory(final boolean queryAsync) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                final long queryTime = System.currentTimeMillis();
                if (billingClient != null) {
                    if (queryAsync) {
                        queryPurchasesAsync(queryTime,  billingClient);
                        queryActivePurchases(queryTime,  billingClient);
                    } else {
                        queryActivePurchases(queryTime,  billingClient);
                    }
                } else {
                    AnalyticsTracker.trackError("BillingManager Error mBillingClient is null", false);
                }
            }
        });
    }

    @Nullable
    public Map<String, ProductDetails> getSkuDetailsMap() {
        return skuDetailsMap;
    }

    /**
     * Needs a previous setup that returned OK; before any setup the stored code is -1 and nothing
     * happens.
     */
    public void queryInventoryIfReady() {
        if (getBillingResponseCode() == BillingClient.BillingResponseCode.OK) {
            queryInventory(true);
        }
    }

    /**
     * Returns at once when the client is gone and runs the runnable directly when already
     * connected. Otherwise each call registers a new state listener whose setup callback records
     * the code and sets setupFinished only on OK.
     */
    public void startConnection(Runnable executeOnSuccess) {
        if (billingClient == null) {
            return;
        } else if (setupFinished) {
            if (executeOnSuccess != null) {
                executeOnSuccess.run();
            }

            return;
        }

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult result) {
                billingResponseCode = result.getResponseCode();
                BillingResponse msg = BillingResponse.fromCode(billingResponseCode);
                log( "Setup finished. Response code: " + msg);

                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    setupFinished = true;

                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only clears the flag; the next executeServiceRequest call starts a new
                // connection.
                setupFinished = false;
            }
        });
    }

    public int getBillingResponseCode() {
        return billingResponseCode;
    }

    public Context getContext() {
        return activity;
    }

    /**
     * Returns the formatted price of a cached product, or null when the id is not cached. For
     * subscriptions the last pricing phase with a positive amount wins, so zero-priced phases are
     * passed over; one-time products use their offer's price. Any throwable is logged and the
     * value found so far, possibly null, is returned.
     */
    @Nullable
    public String getPriceOfItem(String skuId) {
        String priceValue = null;

        try  {
            if (skuDetailsMap != null && skuDetailsMap.containsKey(skuId)) {
                ProductDetails productDetail = skuDetailsMap.get(skuId);

                if (productDetail != null) {
                    if (productDetail.getSubscriptionOfferDetails() != null) {
                        for (ProductDetails.SubscriptionOfferDetails offer :
                                productDetail.getSubscriptionOfferDetails()) {
                            for (ProductDetails.PricingPhase pricingPhase :
                                    offer.getPricingPhases().getPricingPhaseList()) {
                                if (pricingPhase.getPriceAmountMicros() > 0) {
                                    priceValue = pricingPhase.getFormattedPrice();
                                }
                            }
                        }
                    } else if (productDetail.getOneTimePurchaseOfferDetails() != null) {
                        priceValue = productDetail.getOneTimePurchaseOfferDetails().getFormattedPrice();
                    }
                }
            }
        } catch (Throwable th) {
            log("Error, getPriceOfItem is: " + th.getLocalizedMessage());
        }

        return priceValue;
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult result, @Nullable List<Purchase> purchases) {
        final int responseCode = result.getResponseCode();
        BillingResponse responseName = BillingResponse.fromCode(responseCode);
        String debugSuffix = result.getDebugMessage().trim();
        
        if (debugSuffix.isEmpty()) {
            debugSuffix = "msg=empty";
        } else {
            debugSuffix = "msg=" + debugSuffix;
        }

        if (responseName == BillingResponse.OK &&
                (purchases == null || purchases.isEmpty())) {
            Logger2.logWarning( "BillingManager",
                    "onPurchasesUpdated called with OK but empty/null purchases — ignoring.");
            return;
        }
        
        // acknowledgedTokens gains each token that reaches the store check below, whether or not
        // it is then handled.
        if (acknowledgedTokens == null) {
            acknowledgedTokens = new HashSet<>();
        }

        // An empty map here means validatePurchase sees an empty map rather than null when no
        // details were ever fetched, and rejects the purchase with an error tracked.
        if (skuDetailsMap == null) {
            skuDetailsMap = new HashMap<>();
        }
        
        if (purchases != null) {
            Logger2.logWarning( "BillingManager",
                    "onPurchasesUpdated. code="
                            + responseName
                            + ", "
                            + debugSuffix);

            for (final Purchase purchase : purchases) {
                String purchaseToken = purchase.getPurchaseToken();
                long purchaseTime = purchase.getPurchaseTime();
                int purchaseState = purchase.getPurchaseState();

                Logger2.logWarning( "BillingManager",
                        "Processing purchase: " + purchaseToken + ", acknowledged: " + purchase.isAcknowledged() + ", state: " + purchaseState);

                // Pending and unspecified purchases are logged and skipped here, before any cache
                // or store entry is written.
                if (purchaseState != Purchase.PurchaseState.PURCHASED) {
                    Logger2.logWarning( "BillingManager", "Skipping non-purchased state: " + purchaseToken);
                    continue;
                }

                // Example: a token already seen as PURCHASED at time T and reported again with T
                // is skipped; the same token reported with a later time moves on to the store
                // check.
                Integer cachedState = purchaseStates.get(purchaseToken);
                Long cachedTime = purchaseTimes.get(purchaseToken);
                if (cachedState != null && cachedTime != null
                        && cachedState == purchaseState && cachedTime == purchaseTime) {
                    Logger2.logDebug( "BillingManagerPurchase state+time unchanged, skipping: " + purchaseToken);
                    continue;
                }

                PurchaseState checkPurchase = PurchaseTokenStore.isPurchaseProcessed(purchaseToken, purchaseTime,
                        "BillingManager");

                // Caches are written before the processed check, so a token the store already
                // knows is also skipped early on later calls with the same state and time.
                acknowledgedTokens.add(purchaseToken);
                purchaseStates.put(purchaseToken, purchaseState);
                purchaseTimes.put(purchaseToken, purchaseTime);

                if (checkPurchase.processed) {
                    Logger2.logDebug( "BillingManagerSkipping already processed purchase: " + purchaseToken);
                    continue;
                }

                int state = purchase.getPurchaseState();
                switch (state) {
                    case Purchase.PurchaseState.PENDING:
                        handlePurchase(purchase);
                        break;
                    case Purchase.PurchaseState.PURCHASED:
                        // An unacknowledged purchase is handled; an acknowledged one only when the
                        // store reports a renewal, so its events are sent again; otherwise it is
                        // only logged.
                        if (!purchase.isAcknowledged()) {
                            handlePurchase(purchase);
                        } else if (checkPurchase.renewed) {
                            Logger2.logDebug( "BillingManagerpurchase already processed but NeedSendEvent. " + purchaseToken);
                            handlePurchase(purchase);
                        } else {
                            Logger2.logDebug( "BillingManager Purchase is skipping: " + purchase.getSignature());
                        }

                        break;
                    case Purchase.PurchaseState.UNSPECIFIED_STATE:
                        Logger2.logWarning( "BillingManager",
                                "UNSPECIFIED_STATE for purchase: " + purchaseToken);

                        break;
                }
            }
        } else {
            // A null list with a non-OK code is tracked with the code name and debug message
            // passed through DeviceIds.truncate, and logged.
            AnalyticsTracker.trackError("BillingManager Purchases null " + DeviceIds.truncate(responseName + "_" + debugSuffix), false);

            Logger2.logWarning( "BillingManager",
                    "onPurchasesUpdated. Purchases null. code=" + responseName + ", " + debugSuffix);
        }

        listener.onPurchasesChanged(responseCode, purchases);
    }
    
    /**
     * Skips purchases already acknowledged and tokens already scheduled; putIfAbsent lets only the
     * first call per token through. The request goes through executeServiceRequest and its result
     * to listener.onAcknowledged. The token stays marked even if acknowledgement fails, so a later
     * call for that token on this manager is skipped.
     */
    public void acknowledgePurchase(final Purchase purchase) {
        if (purchase.isAcknowledged()) {
            log( "Error, acknowledgeAsync has already been invoked for: " + purchase);
            return;
        }

        String purchasePurchaseToken = purchase.getPurchaseToken();
        Boolean existing = acknowledgeScheduled.putIfAbsent(
                purchasePurchaseToken, Boolean.TRUE);

        if (existing != null) {
            log("Token was already scheduled to be acknowledged - skipping...");
            return;
        }

        final AcknowledgePurchaseResponseListener acknowledgeListener =
                new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(@NonNull BillingResult result) {
                        listener.onAcknowledged(purchase, result);
                    }
                };

        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                if (!purchase.isAcknowledged()) {
                    final AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchasePurchaseToken)
                                    .build();

                    if (billingClient != null) {
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeListener);

                        log( "acknowledgeAsync: " + acknowledgePurchaseParams.getPurchaseToken());
                    } else {
                        log( "Error, mBillingClient is NULL");
                    }
                }
            }
        });
    }
    /**
     * Asks the client whether subscriptions are supported and logs any non-OK code. With no client
     * the code stays at its OK default, so after destroy this returns true.
     */
    public boolean areSubscriptionsSupported2() {
        int responseCode = BillingClient.BillingResponseCode.OK;
        if (billingClient != null) {
            responseCode =
                    billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).getResponseCode();
        }

        if (responseCode != BillingClient.BillingResponseCode.OK) {
            Logger2.logError("BillingManager",
                    "areSubscriptionsSupported() code: " + BillingResponse.fromCode(responseCode));
        }

        boolean isSubscriptionSupported = responseCode == BillingClient.BillingResponseCode.OK;
        return isSubscriptionSupported;
    }

    /**
     * Deduplicates by token in consumedTokens before queuing consumeAsync through
     * executeServiceRequest; the result goes to listener.onConsumed with the original Purchase.
     * The token is marked before the request runs, so a failed consume is not retried by a second
     * call.
     */
    public void consumePurchase(final Purchase purchase) {
        final String purchaseToken = purchase.getPurchaseToken();

        if (consumedTokens == null) {
            consumedTokens = new HashSet<>();
        } else if (consumedTokens.contains(purchaseToken)) {
            log( "Token was already scheduled to be consumed - skipping...");
            return;
        }

        consumedTokens.add(purchaseToken);

        ConsumeResponseListener listener =
                new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(@NonNull BillingResult result, @NonNull String purchaseToken) {
                        // The local variable named listener shadows the field, so the outer
                        // instance is named explicitly to reach the PurchaseListener.
                        BillingManager.this.listener.onConsumed(purchase, result);
                    }
                };

        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                final ConsumeParams consumeParams =
                        ConsumeParams.newBuilder()
                                .setPurchaseToken(purchaseToken)
                                .build();

                if (billingClient != null) {
                    billingClient.consumeAsync(consumeParams, listener);
                } else {
                    log("Error, mBillingClient is: " + null);
                }
            }
        });
    }

    /**
     * Passes null old SKUs, so the launch log reports no replacement; packName is the product type
     * used if details have to be fetched first.
     */
    public void initiatePurchase(String skuId, String packName) {
        launchPurchaseFlow(skuId, null, packName);
    }

    /**
     * Ends the connection and drops the client and activity. setupFinished is left as it was, so
     * later requests may run directly and then find billingClient null, which each path checks.
     */
    public void destroy() {
        log("Destroying the manager.");

        if (billingClient != null) {
            billingClient.endConnection();
            billingClient = null;
        }

        activity = null;
    }

    /**
     * Builds one query entry per id, all with the same product type, and requests details only
     * when the client is ready. The response is merged into skuDetailsMap by product id whatever
     * its code, then prices for four fixed ids are pushed to GameContext, with null for any id not
     * yet cached.
     */
    public void querySkuDetails(String skuType, List<String> skuList) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                if (billingClient != null && billingClient.isReady()) {
                    List<QueryProductDetailsParams.Product> queryProducts = new ArrayList<>(skuList.size());
                    for (int i = 0; i < skuList.size(); i++) {
                        queryProducts.add(QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(skuList.get(i))
                                .setProductType(skuType)
                                .build());
                    }

                    QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                            .setProductList(queryProducts)
                            .build();

                    // queryProductDetailsAsync
                    billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
                        @Override
                        public void onProductDetailsResponse(@NonNull BillingResult result,
                                                               @NonNull List<ProductDetails> productDetailsList) {
                            int code = result.getResponseCode();
                            BillingResponse responseCode = BillingResponse.fromCode(code);
                            logDebug("BillingManager",
                                            "onProductDetailsResponse. code " + responseCode);

                            if (skuDetailsMap == null) {
                                skuDetailsMap = new HashMap<>();
                            }

                            for (ProductDetails productDetails : productDetailsList) {
                                log("querySkuDetailsAsync productDetails: \n" + productDetails);

                                String productId = productDetails.getProductId();
                                skuDetailsMap.put(productId, productDetails);
                            }

                            HashMap<String, String> priceMap = new HashMap<>();
                            priceMap.put("weekly.subscription.1.99", getPriceOfItem("weekly.subscription.1.99"));
                            priceMap.put("monthly.subscription.2.99", getPriceOfItem("monthly.subscription.2.99"));
                            priceMap.put("com.inapp.2", getPriceOfItem("com.inapp.2"));
                            priceMap.put("com.inapp.1", getPriceOfItem("com.inapp.1"));

                            GameContext.setIapPrices(priceMap);
                            log( "querySkuDetailsAsync getDebugMessage: " + result.getDebugMessage());
                            log( "querySkuDetailsAsync skuDetailsList: " + productDetailsList);
                        }
                    });
                }
            }
        });
    }

    public void launchPurchaseFlow(String skuId,  final ArrayList<String> oldSkus,  String packName) {
        Runnable purchaseFlowRequest = new Runnable() {
            @Override
            public void run() {
                log("Launching in-app purchase flow. Replace old SKU? " + (oldSkus != null));
                log( "skusDetailsPreload  " + skuDetailsMap);

                // Missing details show TextHolder.unknownError to the user, track an error and end
                // the flow without a retry.
                if (skuDetailsMap == null) {
                    DeviceIds.showToast(activity, TextHolder.unknownError);
                    AnalyticsTracker.trackError("BillingManager Error skusDetailsPreload is null ", false);
                    return;
                } else if (!skuDetailsMap.containsKey(skuId)) {
                    DeviceIds.showToast(activity, TextHolder.unknownError);
                    AnalyticsTracker.trackError("BillingManager Error skusDetailsPreload is empty "
                            + skuId, false);
                    return;
                }

                ProductDetails productDetails = skuDetailsMap.get(skuId);
                if (productDetails == null) {
                    log("skuDetails is: " + null);
                    AnalyticsTracker.trackError("BillingManager Error skuDetails is null ", false);
                    return;
                }

                String offerToken = null;
                // Subscriptions use the token of the offer at index 0, so when several offers are
                // returned only the first one is bought; one-time products have no offers and
                // launch without a token.
                if (productDetails.getSubscriptionOfferDetails() != null && !productDetails.getSubscriptionOfferDetails().isEmpty()) {
                    offerToken = productDetails.getSubscriptionOfferDetails().get(0).getOfferToken();
                }

                // Holds exactly one ProductDetailsParams; the two branches differ only in whether
                // an offer token is set.
                ImmutableList productDetailsParams;
                if (!TextUtils.isEmpty(offerToken)) {
                    productDetailsParams = ImmutableList.of(
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(productDetails)
                                    .setOfferToken(offerToken)
                                    .build()
                    );
                } else {
                    productDetailsParams = ImmutableList.of(
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(productDetails)
                                    .build()
                    );
                }

                BillingFlowParams billingFlowParams =
                        BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParams).build();

                if (billingClient != null) {
                    // Launches with the stored activity; the outcome arrives later through
                    // onPurchasesUpdated, not as a return value here.
                    billingClient.launchBillingFlow(activity, billingFlowParams);
                } else {
                    log("Launching in-app purchase flow error mBillingClient: " + null);
                }
            }
        };

        // Without cached details for skuId, the request first calls querySkuDetails with packName
        // as the product type and then queues the purchase flow; with details present the flow is
        // queued directly.
        if (skuDetailsMap == null || !skuDetailsMap.containsKey(skuId)) {
            Runnable querySkuRequest = new Runnable() {
                @Override
                public void run() {
                    querySkuDetails(packName, Collections.singletonList(skuId));
                    log("skusDetailsPreload billingType: " + packName);
                    log( "skusDetailsPreload skuId: " + skuId);

                    executeServiceRequest(purchaseFlowRequest);
                }
            };

            log( "skusDetailsPreload getInfoFirst: " + skuDetailsMap);
            executeServiceRequest(querySkuRequest);
        } else {
            executeServiceRequest(purchaseFlowRequest);
        }
    }
}
