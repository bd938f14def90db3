/*
 * Loads one level's graph: readLevelText reads the internal file at the LevelInfo's path as UTF-8
 * and passes it through StringCrypt.decryptIfEncrypted, saveLevel hands that text to a
 * GraphLoader, and getLevelData and getStoredLevelCount then read back from that same loader.
 */
package app.game;

import app.game2.GfxUtil;
import app.game2.GraphLoader;
import app.game2.LevelKey;
import app.game2.LevelManager;
import app.game2.StringCrypt;
import app.game3.LevelInfo;
import com.garvatia.liner.GameContext;
import com.badlogic.gdx.Gdx;

public class LevelLoader {

    private final LevelInfo source;
    private final GraphLoader store;

    public LevelLoader(LevelInfo levelSource) {
        this.source = levelSource;
        this.store = new GraphLoader();
    }

    public int getLevelCount() {
        return source.getLevelNumber();
    }

    public LevelKey createLevelInfo() {
        return new LevelKey(getLevelCount());
    }

    public void saveLevel(GameContext gameContext) {
        String levelFileContent = readLevelText();
        store.loadGraph(gameContext, levelFileContent);
    }

    public int getCurrentLevel() {
        return source.getCurrentLevel();
    }

    public String readLevelText() {
        String levelFileContent = "";
        String levelFilePath = source.getLevelPath();
        try {
            levelFileContent = Gdx.files.internal(levelFilePath).readString("utf-8");
            levelFileContent = StringCrypt.decryptIfEncrypted(levelFileContent);

        } catch (Exception e) {
            // If the read itself fails, the initial value is returned; if only decryption throws,
            // the raw text already assigned is returned instead.
            GfxUtil.logMessage("LEVEL FILE CORRUPTED: " + levelFilePath);
        }

        return levelFileContent;
    }

    public int getRequestTime() {
        // Reports LevelManager's static level count, independent of this loader's source.
        return LevelManager.getLevelCount();
    }

    public BranchTree getLevelData() {
        return store.getGraph();
    }

    public int getStoredLevelCount() {
        return store.getFlags();
    }
}
