/*
 * Holds the time-seeded Random that AdConfigLoader.rollChance draws from, plus a shared string
 * builder.
 */
package ads;

import java.util.Random;

import com.badlogic.gdx.utils.StringBuilder;

public class SharedRandom {
  protected static Random random = new Random(System.currentTimeMillis());
  static StringBuilder sharedHelper = new StringBuilder();
}
