// Stand-in for the Ogury SDK (com.ogury), which is not served here: plain; it keeps what it is told. Called members only.
package com.ogury.core;

public class OguryLog {
    public enum Level { NONE, ERROR, DEBUG }

    private static Level level = Level.NONE;

    public static void enable(Level logLevel) { level = logLevel; }
}
