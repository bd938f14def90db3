/*
 * Holds global app settings as public static fields that any class can read or reassign at
 * runtime. Most fields are volatile, so a write on one thread is seen by reads on other threads.
 */
package app.game3;

public class Constants {
    public static volatile String storeName = "store";
    public static volatile String platformName = "pc";
    public static volatile String myPlatform = "my_pc";
    public static volatile String osName = "win7";
    public static volatile int buildCode = 125;
    public static volatile String appVersion = "1.0.0";
    public static volatile String languageCode = "en";
    public static volatile String altVariant = "alt";
    public static boolean loggingEnabled = true;
    public static boolean featureEnabled = false;
    public static boolean showBackground = true;
    public static volatile String bundleKey = "bundle_id";
    /**
     * Copies osName's value once, when the class initializes. A later write to osName does not
     * change osKey, and bundleIdKey behaves the same way with bundleKey.
     */
    public static volatile String osKey = osName;
    public static volatile String deviceIdKey = "device_id";
    public static volatile String bundleIdKey = bundleKey;
    public static volatile String brandKey = "brand";
}
