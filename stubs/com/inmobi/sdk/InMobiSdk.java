// Stand-in for the InMobi SDK (com.inmobi.sdk), which is not served here: plain; it keeps what it is told. Called members only.
package com.inmobi.sdk;

public class InMobiSdk {
    public static final String IM_GDPR_CONSENT_AVAILABLE = "gdpr_consent_available";

    public enum LogLevel { NONE, ERROR, DEBUG }

    private static LogLevel logLevel = LogLevel.NONE;

    public static void setLogLevel(LogLevel level) { logLevel = level; }
}
