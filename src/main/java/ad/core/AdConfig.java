/*
 * Holds process-wide static ad settings, including a comma-joined list of event type names that is
 * built once from two log categories when the class loads.
 */
package ad.core;

import logging.LogCategory;

public class AdConfig {

    public static final boolean enabled = false;

    public static long sessionTimeout = 43200L;

    /**
     * 以,分隔的事件类型
     */
    public static String eventTypes = joinEventTypes(new LogCategory[]{LogCategory.OPEN, LogCategory.ERROR});

    public static boolean verbose = false;

    public static boolean testMode = false;

    /**
     * Returns null for a null or empty array and skips null entries. Every name gets a comma after
     * it, so {OPEN, ERROR} gives both names, each followed by a comma.
     */
    private static String joinEventTypes(LogCategory[] elements) {
        if (elements == null || elements.length < 1) {
            return null;
        } else {
            StringBuilder builder = new StringBuilder();
            for (LogCategory each : elements) {
                if (each != null) {
                    builder.append(each.getName());
                    builder.append(",");
                }
            }
            return builder.toString();
        }
    }
}
