/*
 * Integer codes for five ad formats, numbered 0 for banner through 4 for app open.
 */
package com.lanbezo.admobmediation;

final class FAdsAdType {
  public static final int BANNER = 0;
  public static final int INTERSTITIAL = 1;
  public static final int REWARDED = 2;
  public static final int NATIVE = 3;
  public static final int APP_OPEN = 4;
}
