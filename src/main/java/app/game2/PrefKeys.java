/*
 * Prefs implements this interface to inherit its one constant, which takes its value from
 * AnalyticsKeys.playtime120Key.
 */
package app.game2;

import app.analytics.AnalyticsKeys;

public interface PrefKeys {
    String instanceIdKey = AnalyticsKeys.playtime120Key;
}
