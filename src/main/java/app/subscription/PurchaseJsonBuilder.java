package app.subscription;

import app.error.JsonBuilder;
import app.game2.Logger2;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Builder for purchase JSON requests
 * Provides static methods to construct JSON payloads for purchase API calls
 */
public class PurchaseJsonBuilder {
    
    /**
     * Build purchase JSON request with all required fields
     * @param trackingData Tracking data holder with app information
     * @param extraAppsFlyerIdentifiers External identifiers (can be null)
     * @param productId Product identifier
     * @param receipt Purchase receipt
     * @param priceSymbol Price currency
     * @param priceDecimal Price amount
     * @param userCountry Region (can be null)
     * @param extraPayload Extra payload data (can be null)
     * @return JsonBuilder with complete purchase data, or null on failure
     */
    public static JsonBuilder buildPurchaseJson(
            TrackingDataHolder trackingData,
            Hashtable extraAppsFlyerIdentifiers,
            String productId,
            String receipt,
            String priceSymbol,
            String priceDecimal,
            String userCountry,
            String extraPayload) {
        
        // Output shape: user{application, externalIdentifiers}, product{productId, receipt,
        // price{currency, amount}}, optional payload. Any exception while building, a null
        // trackingData included, returns null instead of a partial object.
        try {
            // Application info
            JsonBuilder application = new JsonBuilder();
            application.interstitialManager("platform", trackingData.platform);
            application.interstitialManager("store", trackingData.store);
            application.interstitialManager("id", trackingData.id);
            application.interstitialManager("version", trackingData.version);
            // region is set even when userCountry is null; how that serializes is up to
            // JsonBuilder.
            application.interstitialManager("region", userCountry);
            
            // External identifiers
            JsonBuilder externalIdentifiers = new JsonBuilder();
            if (extraAppsFlyerIdentifiers != null) {
                // Every key and value must be a String; any other type throws ClassCastException
                // and the whole build returns null. Hashtable enumeration order is unspecified, so
                // identifier order can vary.
                Enumeration keys = extraAppsFlyerIdentifiers.keys();
                while (keys.hasMoreElements()) {
                    String key = (String) keys.nextElement();
                    String value = (String) extraAppsFlyerIdentifiers.get(key);
                    externalIdentifiers.interstitialManager(key, value);
                }
            }
            
            // User section
            JsonBuilder user1 = new JsonBuilder();
            user1.interstitialManager("application", application);
            user1.interstitialManager("externalIdentifiers", externalIdentifiers);
            
            // Price section
            JsonBuilder price = new JsonBuilder();
            price.interstitialManager("currency", priceSymbol);
            // The amount is sent as the given string, not converted to a number.
            price.interstitialManager("amount", priceDecimal);
            
            // Product section
            JsonBuilder jProduct = new JsonBuilder();
            jProduct.interstitialManager("productId", productId);
            jProduct.interstitialManager("receipt", receipt);
            jProduct.interstitialManager("price", price);
            
            // Root JSON
            JsonBuilder root = new JsonBuilder();
            root.interstitialManager("user", user1);
            root.interstitialManager("product", jProduct);
            
            // Optional payload
            if (extraPayload != null && extraPayload.length() > 0) {
                root.interstitialManager("payload", extraPayload);
            }
            
            Logger2.logDebug("qqq JSON: " + root.toString());
            return root;
            
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
