/*
 * Wraps two libGDX Preferences stores behind static accessors. The liner_params store is opened by
 * the constructor, which ensureInit runs on demand, and is filled with defaults when its init key
 * is missing. The shared store is supplied by setSharedPrefs. Every put flushes at once. Missing
 * values read back as -1 for numbers, false for booleans and an empty string for strings.
 */
package app.game2;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class Prefs implements PrefKeys {

    private static Preferences prefs;
    /**
     * Null until setSharedPrefs is called. Most shared accessors then do nothing or return their
     * default, but putInt and getSharedInt need the store to be set.
     */
    private static Preferences sharedPrefs;
    /**
     * ensureInit constructs a Prefs only while this is false.
     */
    private static boolean initialized;

    public Prefs() {
        prefs = Gdx.app.getPreferences("liner_params");
        // initialized is set before getLong runs. Otherwise the ensureInit call inside getLong
        // would construct another Prefs and recurse.
        initialized = true;

        // A missing init key reads as -1, and resetDefaults writes it as 0, so defaults are
        // applied only once per store.
        boolean isNeedInit = getLong("init") == -1;
        if (isNeedInit) {
            resetDefaults();
        }
    }

    public static void putInt(String key, int val) {
        sharedPrefs.putInteger(key, val);
        sharedPrefs.flush();
    }

    /**
     * Возвращает последнее сохранённое значение skip-счётчика.
     * Если значение не сохранено или некорректно — возвращается значение по умолчанию из {@link Config#defaultSkipCount}.
     * Результат также записывается как текущий skip-счётчик.
     *
     * @return значение skip-счётчика
     */
    public static int getLastSkipCount() {
        int raw = (int) getLong("last_skip_count");
        // Only negative values fall back, so a stored 0 is kept. A missing key reads as -1 and
        // becomes Config.defaultSkipCount, which is 2. The int cast keeps only the low 32 bits of
        // the stored long.
        int value = raw >= 0 ? raw : Config.defaultSkipCount;
        setSkipCount(value);
        return value;
    }

    public static long getHintCount() {
        return getLong("hint_count");
    }

    /**
     * This is the only reader that calls ensureInit, so it can be called before any Prefs exists.
     * getString and getBoolean use prefs directly.
     */
    public static long getLong(String key) {
        ensureInit();
        return prefs.getLong(key, -1L);
    }

    public static long getSkipCount() {
        return getLong("skip_count");
    }

    /**
     * Reads the shared store, not the main one, and returns -1 when the key is absent.
     */
    public static int getRewardTag() {
        return getSharedInt("reward_tag");
    }

    public static void setLastHintCount(int val) {
        putLong("last_hint_count", val);
    }

    public static void setSharedPrefs(Preferences preferences) {
        sharedPrefs = preferences;
    }

    private static void ensureInit() {
        if (!initialized) {
            new Prefs();
        }
    }

    /**
     * A missing date reads as an empty string. A fixed fallback is then stored, so later calls
     * return it from storage.
     */
    public static String getInstallDate() {
        String result = getString("install_date");
        if (result.isEmpty()) {
            result = "2020-05-01";
            setInstallDate(result);
        }
        return result;
    }

    public static void putSharedString(String key, String val) {
        if (sharedPrefs == null) {
            return;
        }
        sharedPrefs.putString(key, val);
        sharedPrefs.flush();
    }

    public static boolean canChangeLevelsOrder() {
        return getBoolean("is_can_change_levels_order");
    }

    /**
     * Writes first-run values. Writing init as 0 stops the constructor from calling this again.
     */
    public static void resetDefaults() {
        // When called from the constructor this does nothing, because initialized is already true.
        // When called directly, it opens the store first.
        Prefs.ensureInit();

        Prefs.setSound(true);
        Prefs.setMusic(true);
        Prefs.setRateVisible(false);
        Prefs.setNotifications(true);
        Prefs.putBoolean("is_first_launch", true);
        Prefs.putLong("init", 0);
        Prefs.putLong("sdk_init", 0);
        Prefs.setHintCount(Config.defaultHintCount);
        Prefs.setSkipCount(Config.defaultSkipCount);
        Prefs.putBoolean("is_new_user", true);

        // The install date is today's date in the device's default time zone, written as
        // yyyy-MM-dd. Locale.US keeps the digits ASCII whatever the device locale.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar cal = new GregorianCalendar();
        cal.setTimeZone(TimeZone.getDefault());
        Prefs.setInstallDate(format.format(cal.getTime()));
        Prefs.setCanChangeLevelsOrder(true);

        Prefs.putBoolean("is_undo_hide", false);
        Prefs.putBoolean("levelpack_open_0", true);
        Prefs.putLong("record", 0);
        // Stores the current epoch time in milliseconds.
        Prefs.putLong("first_launch", System.currentTimeMillis());
    }

    public static String getString(String key) {
        return prefs.getString(key, "");
    }

    public static int getSharedInt(String key) {
        return sharedPrefs.getInteger(key, -1);
    }

    public static boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public static void setSkipCount(int val) {
        putLong("skip_count", val);
    }

    public static boolean isSoundOn() {
        return getBoolean("sound");
    }

    public static void setSound(boolean enabled) {
        putBoolean("sound", enabled);
    }

    public static void setNotifications(boolean enabled) {
        putBoolean("notifications", enabled);
    }

    /**
     * Removes the key from the shared store, not the main one, and does nothing before
     * setSharedPrefs.
     */
    public static void removeKey(String key) {
        if (sharedPrefs == null) {
            return;
        }
        sharedPrefs.remove(key);
        sharedPrefs.flush();
    }

    public static boolean getSharedBoolean(String key) {
        if (sharedPrefs == null) {
            return false;
        }
        return sharedPrefs.getBoolean(key, false);
    }

    public static void setHintCount(long val) {
        putLong("hint_count", val);
    }

    public static void setInstallDate(String val) {
        putString("install_date", val);
    }

    public static void setRateVisible(boolean enabled) {
        putBoolean("is_rate_v_", enabled);
    }

    public static void putBoolean(String key, boolean value) {
        prefs.putBoolean(key, value);
        prefs.flush();
    }

    public static void setCanChangeLevelsOrder(boolean enabled) {
        putBoolean("is_can_change_levels_order", enabled);
    }

    public static void putString(String key, String val) {
        prefs.putString(key, val);
        prefs.flush();
    }

    public static void setLastSkipCount(int val) {
        putLong("last_skip_count", val);
    }

    public static boolean sharedContains(String key) {
        if (sharedPrefs == null) {
            return false;
        }
        return sharedPrefs.contains(key);
    }

    public static void putSharedBoolean(String key, boolean enabled) {
        if (sharedPrefs == null) {
            return;
        }
        sharedPrefs.putBoolean(key, enabled);
        sharedPrefs.flush();
    }

    public static void setRewardTag(int tag) {
        putInt("reward_tag", tag);
    }

    /**
     * Same rule as getLastSkipCount. A stored 0 is kept, a missing or negative value becomes
     * Config.defaultHintCount, and the result is written as the current hint count.
     */
    public static int getLastHintCount() {
        int raw = (int) getLong("last_hint_count");
        int value = raw >= 0 ? raw : Config.defaultHintCount;
        setHintCount(value);
        return value;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void putSharedLong(String key, long val) {
        if (sharedPrefs == null) {
            return;
        }
        sharedPrefs.putLong(key, val);
        sharedPrefs.flush();
    }

    public static void putLong(String key, long val) {
        prefs.putLong(key, val);
        prefs.flush();
    }

    public static String getSharedString(String key) {
        if (sharedPrefs == null) {
            return "";
        }
        return sharedPrefs.getString(key, "");
    }

    public static void setMusic(boolean enabled) {
        putBoolean("music", enabled);
    }

    public static boolean isRateVisible() {
        return getBoolean("is_rate_v_");
    }
}
