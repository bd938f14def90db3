package ads;

import java.util.Random;

import k1.s0_2;

public class SharedRandom {
  /**
   * Seeded from the clock, so rolls differ between runs.
   */
  protected static Random random = new Random(System.currentTimeMillis());
  static s0_2 sharedHelper = new s0_2();
}
