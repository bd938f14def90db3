package app.game2;

/**
 * Wraps a level index and reads progress from Prefs through "level_solved__" keys plus the index,
 * and "last_lv" for the last played level.
 */
public class LevelKey {
    private int index;

    public LevelKey(int index) {
        this.index = index;
    }

    /**
     * An out-of-range start becomes 0; if every level from the start on is solved, the start
     * itself is returned, e.g. start 3 with levels 3 to 9 solved gives 3.
     */
    public static LevelKey firstUnsolvedFrom(int startIndex) {
        if (startIndex < 0 || startIndex >= LevelManager.getLevelCount()) startIndex = 0;

        for (int i = startIndex; i < LevelManager.getLevelCount(); i++) {
            if (!Prefs.getBoolean("level_solved__" + i)) {
                startIndex = i;
                break;
            }
        }

        return new LevelKey(startIndex);
    }

    public static LevelKey lastPlayed() {
        // The stored long is narrowed to int without a range check.
        int level = (int) Prefs.getLong("last_lv");
        return new LevelKey(level);
    }

    public boolean advance() {
        // With 10 levels, index 9 wraps to 0.
        if (index + 1 >= LevelManager.getLevelCount()) {
            index = 0;
        } else {
            index = index + 1;
        }

        return true;
    }

    public boolean isSolved() {
        return Prefs.getBoolean("level_solved__" + index);
    }

    /**
     * Checks that the index lies within the current level count.
     */
    public boolean isValid() {
        return index >= 0 && index < LevelManager.getLevelCount();
    }

    @Override
    public String toString() {
        return "LevelKey(" + index + ")";
    }

    public int getIndex() {
        return index;
    }
}
