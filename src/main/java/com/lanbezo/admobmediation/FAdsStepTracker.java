package com.lanbezo.admobmediation;

import java.util.EnumMap;
import java.util.Map;

/**
 * Keeps the last outcome of each step; getTag gives them as one line, the module's log trace.
 */
public final class FAdsStepTracker {
    private static final Map<FAdsStep, String> steps = new EnumMap<>(FAdsStep.class);

    private FAdsStepTracker() {
    }

    public static synchronized void track(FAdsStep step, String value) {
        steps.put(step, value);
        FAdsUtils.log("step " + step + ": " + value);
    }

    static synchronized String getTag() {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<FAdsStep, String> entry : steps.entrySet()) {
            builder.append(entry.getKey().name().toLowerCase()).append('=').append(entry.getValue()).append(';');
        }
        return builder.toString();
    }
}
