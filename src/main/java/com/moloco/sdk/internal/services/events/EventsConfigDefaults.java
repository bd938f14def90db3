/*
 * Holds one UserEventConfig, built at class load with both boolean arguments false and both string
 * arguments empty. The getter returns that same instance.
 */
package com.moloco.sdk.internal.services.events;

import org.jetbrains.annotations.NotNull;

public final class EventsConfigDefaults {

   @NotNull
   public static final UserEventConfig defaultEvents = new UserEventConfig(false, false, "", "");

   public static final UserEventConfig getDefaultEvents() {
      return defaultEvents;
   }
}
