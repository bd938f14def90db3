/*
 * Value object for one numbered level, holding its number and its asset path, which is built from
 * LevelManager's levels folder.
 */
package app.game3;

import app.error.JsonArray;

import app.game2.LevelManager;

public class LevelInfo {
    private int currentLevel = 0;
    private int levelNumber;
    private String levelPath;

    public LevelInfo(int levelNum) {
        this.levelNumber = levelNum;
        // Derives the path from the number, so level 7 becomes levelsFolder + "/lvl7". The path is
        // fixed at construction and does not follow later changes to levelsFolder.
        this.levelPath = LevelManager.levelsFolder + "/lvl" + levelNum;
        // Starts out equal to levelNumber. No shown method changes it afterwards.
        this.currentLevel = levelNum;
    }

    public static LevelInfo create(int levelNumber) {
        return new LevelInfo(levelNumber);
    }

    public int getLevelNumber() {
        return this.levelNumber;
    }

    public int getCurrentLevel() {
        return this.currentLevel;
    }

    public String getLevelPath() {
        return this.levelPath;
    }

    public static void writeLevels(JsonArray levels) {
        // Intentionally does nothing.
    }
}
