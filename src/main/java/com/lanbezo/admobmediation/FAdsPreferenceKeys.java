/*
 * Holds two string key constants, and the private constructor blocks instantiation.
 */
package com.lanbezo.admobmediation;

final class FAdsPreferenceKeys {
  protected static final String IAB_CONSENT_STRING_KEY = "IABConsent_ConsentString";
  protected static final String UB_CON_REMOVED_KEY = "fads_ub_con_removed";

  private FAdsPreferenceKeys() {}
}
