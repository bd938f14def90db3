/*
 * Holds static tuning values: hint and skip counts, tile size, bonus and fairy timings, preference
 * key names, a shade level and vibration patterns. None of them is final, so any code can change
 * them at run time.
 */
package app.game2;

public class Config {
    public static int initialHintCount = 2;
    public static int defaultSkipCount = 2;
    /**
     * Prefs.resetDefaults writes defaultHintCount and defaultSkipCount on first run, and Prefs
     * falls back to them when a saved last count is missing.
     */
    public static int defaultHintCount = 2;

    public static int skipRewardAmount = 5;
    public static int minSkipCount = 1;
    public static int maxSkips = 1;
    public static int maxHintCount = 10;
    public static int startHints = 2;

    public static float tileSize = 112;
    
    /**
     * GameSettings' defaults for the bonus and fairy timings, in milliseconds. 60000 is 60 s and
     * 30000 is 30 s.
     */
    public static int defaultFairyShowTime = 60000;
    public static int defaultBonusInterval = 30000;
    
    public static float zoomFactor = 1.5f;
    public static int defaultBonusRequestTime = 35000;
    public static int defaultFairyShowTimeFast = 40000;
    public static int defaultBonusShowTime = 7000;


    public static String instanceIdKey = "app_instance_id";
    public static String adIdKey = "adid";
    public static String orderKey = "order";


    /**
     * ImageFactory uses this as the red, green and blue tint of a button's pressed state.
     */
    public static float shadeAlpha = 0.6f;

    public static class VibrationPatterns {
        public static final long[] successPattern = {0, 200, 100, 200};
        public static final long[] failPattern = {0, 100, 100, 100};
    }
}
