package ad.core;

/**
 * The categories that the SDK's log lines are filed under.
 */
public final class LogConfig {
    private LogConfig() {
    }

    public enum LogCategory {
        MARK, DATA, ERROR, OPEN
    }
}
