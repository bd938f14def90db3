/*
 * Gives the width-to-height ratio capped at 1, or 0 when either side is not positive; e.g. 300x600
 * gives 0.5 and 800x600 gives 1.
 */
package ad.core;

public class RatioCalculator {
    public RatioCalculator() {
    }

    public float ratio(int width, int height) {
        if (height > 0 && width > 0) {
            float ratio = (float) width / (float) height;
            return ratio > 1.0F ? 1.0F : ratio;
        } else {
            return 0.0F;
        }
    }
}
