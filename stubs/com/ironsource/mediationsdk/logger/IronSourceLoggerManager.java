// Stand-in for the IronSource SDK (com.ironsource.mediationsdk), which is not served here: plain; it keeps what it is told. Called members only.
package com.ironsource.mediationsdk.logger;

public class IronSourceLoggerManager {
    private static final IronSourceLoggerManager logger = new IronSourceLoggerManager();
    private int debugLevel;

    public static IronSourceLoggerManager getLogger() { return logger; }
    public void setDebugLevel(int level) { debugLevel = level; }
}
