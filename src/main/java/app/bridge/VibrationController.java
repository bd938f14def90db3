/*
 * Declares vibration by raw pattern or by one of three intensities, with IntensityMapper turning
 * an intensity into a duration number.
 */
package app.bridge;

public interface VibrationController {

    void vibratePattern(long[] pattern, int repeatIndex);

    void vibrate(Intensity intensity);

    enum Intensity {
        Light,
        Medium,
        Heavy
    }

    class IntensityMapper {
        /**
         * Light gives 20 and Heavy 100; Medium falls to the default 50. A null intensity throws
         * NullPointerException at the switch.
         */
        public static int durationFor(Intensity intensity) {
            switch (intensity) {
                case Light:
                    return 20;
                case Heavy:
                    return 100;
                default:
                    return 50;
            }
        }
    }
}
