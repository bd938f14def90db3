/*
 * Global mutable settings: AdConfigLoader.fetchConfig posts the device, OS, package, version and
 * ad id fields to configUrl, and uses retryDelayMs as the pause before it retries a failed
 * request.
 */
package ads;

public class AdConfig {
  public static String osName = "";
  public static String osVersion = "0";
  public static String apiVersion = "1.1.0";
  public static String sdkVersion = "1.0.0";
  public static String adId = "unknown";
  public static String appVersion = "";
  public static String deviceType = "";
  public static String packageName = "bundle";
  public static String softwareName = "software_name";
  public static String configUrl = "https://config.example/api/config";
  public static String flavor = "alt";
  public static boolean debug = false;
  public static String defaultString = "";
  public static String orientation = "land";
  public static String defaultPrefix = "";
  public static String fallbackId = "";
  /**
   * Milliseconds to wait after a failed config request before fetching again; 20_000 is 20
   * seconds.
   */
  public static int retryDelayMs = 20_000;
}
