/*
 * Static entry points for event, duration and listener-clearing hooks; every argument, including
 * listener, name, parameters, priority and duration, is accepted but never read.
 */
package com.lanbezo.admobmediation;

import java.util.HashMap;

/**
 * Ad event hooks; all of them do nothing.
 */
public final class AdEventLogger {
  public static void logEvent(final FAdsAdmobMediationListener listener,
                       final String eventName,
                       final HashMap<String, String> parameters,
                       final int priority) {
  }

  public static void logDuration(final FAdsAdmobMediationListener listener,
                          final double duration) {
  }

  public static void clearListener(final FAdsAdmobMediationListener listener) {
  }

}
