/*
 * Holds per-platform app and store identifiers: SubscriptionApi uses storeName and id in its
 * subscription URL, and PurchaseJsonBuilder copies platform, store, id and version into purchase
 * JSON. The constructor fills them from Constants according to GameContext.platform; Android and
 * iPhone differ in their store names and in which bundle constant supplies id and appId.
 */
package app.subscription;

import app.game2.Logger2;
import app.game3.Constants;
import com.garvatia.liner.GameContext;

/**
 * Values come from GameContext.platform at construction, so build it only after the platform is set.
 */
public class TrackingDataHolder {
    /**
     * Fields default to empty strings, so on an unsupported platform only packageName and version
     * are filled, and the subscription URL gets empty store and id segments.
     */
    public String storeName = "";
    public String platform = "";
    public String store = "";
    public String id = "";
    public String packageName = "";
    public String version = "";
    public String appId = "";

    public TrackingDataHolder() {
        packageName = Constants.deviceIdKey;
        version = Constants.appVersion;

        if (GameContext.platform == GameContext.Platform.ANDROID){
            storeName = "google-play";
            platform = "android";
            store = "google-play";
            appId = Constants.bundleKey;
            id = Constants.bundleKey;
        }else if (GameContext.platform == GameContext.Platform.IPHONE){
            storeName = "app-store";
            platform = "ios";
            store = "apple-app-store";
            appId = Constants.bundleIdKey;
            id = Constants.bundleIdKey;
        }else{
            // unsupported platform
            Logger2.logError("TrackingDataHolder","Invalid platform " + GameContext.platform);
        }
    }
}
