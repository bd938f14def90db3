package ad.core;

/**
 * The SDK's log under the name the MRAID code uses.
 */
public final class LogUtils extends Logger2 {
    private LogUtils() {
    }
}
