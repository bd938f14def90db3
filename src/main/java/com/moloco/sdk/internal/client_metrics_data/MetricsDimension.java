/*
 * Maps each metrics dimension to a lowercase string key that is fixed at construction. getKey
 * returns that string, which can differ from the constant name: RetryAttempt's key is attempt.
 */
package com.moloco.sdk.internal.client_metrics_data;

import org.jetbrains.annotations.NotNull;

public enum MetricsDimension {
    Reason("reason"),
    AdType("ad_type"),
    Result("result"),
    Country("country"),
    RetryAttempt("attempt"),
    Step("step");

    @NotNull
    public final String key;

    MetricsDimension(String str) {
        this.key = str;
    }

    @NotNull
    public final String getKey() {
        return this.key;
    }
}
