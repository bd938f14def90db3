/*
 * Holds one OperationalMetricsConfig, built at class load from a fixed endpoint string and the
 * number 600. Every getDefaultConfig call returns that same instance.
 */
package com.moloco.sdk.internal.configs;

import org.jetbrains.annotations.NotNull;

public final class OperationalMetricsConfig2 {

   @NotNull
   public static final OperationalMetricsConfig defaultConfig = new OperationalMetricsConfig(
           "https://metrics.example/v1/sdk/send/metrics/operational",
           600
   );

   @NotNull
   public static final OperationalMetricsConfig getDefaultConfig() {
      return defaultConfig;
   }
}
