package ad.core;

/**
 * What the SDK knows of the device's place; null until a location is known.
 */
public final class AppInfo {
    public static volatile Double latitude;
    public static volatile Double longitude;

    private AppInfo() {
    }
}
