// Stand-in for the PubMatic OpenWrap SDK (com.pubmatic.sdk), which is not served here: plain; it keeps what it is told. Called members only.
package com.pubmatic.sdk.common;

import com.pubmatic.sdk.common.models.POBApplicationInfo;

public class OpenWrapSDK {
    public enum LogLevel { All, Verbose, Debug, Info, Warn, Error, Off }

    private static POBApplicationInfo applicationInfo;
    private static boolean locationAccess = true;
    private static LogLevel logLevel = LogLevel.Warn;

    public static void setApplicationInfo(POBApplicationInfo info) { applicationInfo = info; }
    public static void allowLocationAccess(boolean allow) { locationAccess = allow; }
    public static void setLogLevel(LogLevel level) { logLevel = level; }
}
