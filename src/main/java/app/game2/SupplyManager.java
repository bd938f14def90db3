/*
 * Reads and changes the player's hint and skip counts stored in Prefs. Negative or missing values
 * read as 0. storeLastSupplies saves both counts under last_* keys and sets a flag.
 * restoreLastSupplies, only while that flag is set, copies them back through Prefs' getLast
 * methods, which write the current counts. setInitialHint replaces the hint count once, on its
 * first call, if it still equals the default.
 */
package app.game2;

public class SupplyManager {
    public static void setSkipCount(int val) {
        Prefs.setSkipCount(val);
    }

    public static int getSkipCount() {
        return Math.max((int) Prefs.getSkipCount(), 0);
    }

    /**
     * Сохраняет текущие значения skip и hint в настройки.
     */
    public static void storeLastSupplies() {
        Prefs.putBoolean("IS_LAST_SUPPLIES_STORED", true);
        Logger2.logWarning("Supplies", "storeSkipsAndHints");

        Prefs.setLastSkipCount(getSkipCount());
        Prefs.setLastHintCount(getHintCount());
    }

    public static void addHints(int val) {
        // Adds to the clamped reading, so with no stored hints addHints(3) stores 3, not 2.
        setHintCount(getHintCount() + val);
    }

    /**
     * Восстанавливает сохранённые значения skip и hint, если они были сохранены.
     */
    public static void restoreLastSupplies() {
        if (!Prefs.getBoolean("IS_LAST_SUPPLIES_STORED")) {
            return;
        }
        Logger2.logWarning("Supplies", "restoreLastSkipsAndHints");

        // The return values are unused. These calls run for their side effect of writing the last
        // counts back as current, using the default of 2 for any that is missing.
        Prefs.getLastSkipCount();
        Prefs.getLastHintCount();
    }

    public static int getHintCount() {
        return Math.max((int) Prefs.getHintCount(), 0);
    }

    public static void setHintCount(int val) {
        Prefs.setHintCount(val);
    }

    public static void addSkips(int val) {
        setSkipCount(getSkipCount() + val);
    }

    public static long getInitialHint() {
        // The clamp turns a missing key, which reads as -1, into 0.
        return Math.max(Prefs.getLong("initial_hint"), 0);
    }

    /**
     * Устанавливает начальное количество hint-подсказок.
     * <p>При первом вызове, если текущий hint-count равен значению по умолчанию, заменяет его.</p>
     *
     * @param val новое значение initial_hint
     */
    public static void setInitialHint(int val) {
        // initial_hint is overwritten on every call, but the hint count is changed only on the
        // first. For example, with 2 hints and default 2, setInitialHint(5) sets 5 hints, and a
        // later setInitialHint(8) leaves them at 5.
        Prefs.putLong("initial_hint", val);

        if (!Prefs.getBoolean("init_initial_hint")) {
            Prefs.putBoolean("init_initial_hint", true);
            if (getHintCount() == Config.defaultHintCount) {
                setHintCount(val);
            }
        }
    }

    public static int getDefaultHintCount() {
        return Config.defaultHintCount;
    }

    public static int getDefaultSkipCount() {
        return Config.defaultSkipCount;
    }

    public static long getInitialSkip() {
        return Math.max(Prefs.getLong("initial_skip"), 0);
    }
}
