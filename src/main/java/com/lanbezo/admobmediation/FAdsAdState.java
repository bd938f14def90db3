/*
 * Integer codes for an ad's lifecycle states. The numbers do not follow declaration order: IDLE 0,
 * LOADED 1, LOADING 2, SHOWN 3, CLICKED 4, FAILED 5. The fields are static but not final, so any
 * code that can reach them can reassign them.
 */
package com.lanbezo.admobmediation;

import androidx.annotation.VisibleForTesting;

@VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
public final class FAdsAdState {
  private FAdsAdState() {
  }

  @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
  public static int IDLE = 0;

  @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
  public static int LOADING = 2;

  @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
  public static int LOADED = 1;

  @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
  public static int FAILED = 5;

  @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
  public static int SHOWN = 3;

  @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
  public static int CLICKED = 4;

}
