/*
 * Chooses which level to open and switches the current screen to it. startGame reads the last
 * played level key. A valid key is opened, after advance() if it is solved; otherwise the first
 * unsolved level from its index is used. createScene builds and saves the level loader and sets
 * the shared Colors palette right away, while the screen switch is deferred through
 * postToMainThread. The class also counts bundled level files and wires a fixed five-tile ring of
 * branches into a board tree.
 */
package app.game2;

import app.game.BranchTree;
import app.game.Branch;
import app.game.Colors;
import app.game.LevelLoader;
import app.game.LinerLevelActor;
import game.GameScreen;
import app.game3.GameInitializer;
import app.game3.LevelInfo;
import app.screen.BaseScreen;
import app.screen.TutorialScreen2;
import com.garvatia.liner.GameContext;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;

public class LevelManager {
    public static String levelsFolder = "lvls";
    /**
     * -1 means not yet counted. getLevelCount rescans whenever the value is 0 or less, so an empty
     * folder is scanned again on every call.
     */
    private static int cachedLevelCount = -1;

    /**
     * Pack 0, level 0 opens the tutorial screen instead of a game screen. Every other level opens
     * a GameScreen and, once the is_not_first flag is set, asks a non-null ad manager for an
     * interstitial.
     */
    private static void openScreen(int pack, int level, BaseScreen currScreen, GameContext _game, LevelLoader scene) {
        if (pack == 0 && level == 0) {
            currScreen.switchTo(new TutorialScreen2(_game, scene));
        } else {
            currScreen.switchTo(new GameScreen(_game, scene, true));
            if (_game.adManager != null) {
                if (Prefs.getBoolean("is_not_first")) {
                    _game.adManager.showInterstitial("appLaunch", "");
                }
            }
        }
    }

    public static int getLevelCount() {
        if (cachedLevelCount <= 0) {
            cachedLevelCount = countLevels(levelsFolder);
        }
        return cachedLevelCount;
    }

    /**
     * On Android, libGDX runs the task on the render thread before the next frame. On other
     * platforms it is handed to GameInitializer.setLazyInitCallback instead.
     */
    private static void postToMainThread(Runnable c) {
        if (Gdx.app.getType() == Application.ApplicationType.Android) {
            Gdx.app.postRunnable(c);
        } else {
            GameInitializer.setLazyInitCallback(c);
        }
    }

    /**
     * String.matches must match the whole name, so only lvl followed by digits counts. For
     * example, lvl12 counts, but lvl12.json and Lvl1 do not. A path that is not an existing
     * directory throws IllegalArgumentException.
     */
    public static int countLevels(String folderPath) {
        FileHandle directory = Gdx.files.internal(folderPath);

        if (!directory.isDirectory() || !directory.exists()) {
            throw new IllegalArgumentException("The path provided is not a valid directory.");
        }

        int count = 0;
        for (FileHandle file : directory.list()) {
            String name = file.name();
            if (name.matches("lvl\\d+")) {
                count++;
            }
        }
        Logger2.logDebug("LEVELS COUNT at '" + folderPath + "' = " + count);
        return count;
    }

    private static void loadAndOpenLevel(BaseScreen currScreen, GameContext game, LevelKey key) {
        if (key.isSolved()) {
            // The key is advanced before its index is read, so the scene is built for the index
            // after advance() rather than for the solved one.
            key.advance();
        }
        // createScene runs now on the calling thread, so the level is saved and Colors is changed
        // before the launch is queued; only openScreen is deferred. The pack is always 0 and the
        // global index is passed as the level, so the tutorial opens exactly when the index is 0.
        postToMainThread(makeLaunchTask(
            currScreen,
            game,
            createScene(game, key.getIndex()),
            0,
            key.getIndex()
        ));
    }

    /**
     * The lambda captures all arguments so openScreen can run later, on whatever thread
     * postToMainThread chooses.
     */
    private static Runnable makeLaunchTask(BaseScreen currScreen, GameContext game, LevelLoader scene, int pack, int local) {
        return () -> openScreen(pack, local, currScreen, game, scene);
    }

    public static void startGame(BaseScreen currScreen, GameContext game) {
        LevelKey key = LevelKey.lastPlayed();

        if (key.isValid()) {
            loadAndOpenLevel(currScreen, game, key);
        } else {
            startNewGame(currScreen, game, key);
        }
    }
    /**
     * Reached only when the last played key is not valid. The level opened is the first unsolved
     * one found from that key's index.
     */
    private static void startNewGame(BaseScreen currScreen, GameContext game, LevelKey prevKey) {
        LevelKey key = LevelKey.firstUnsolvedFrom(prevKey.getIndex());

        postToMainThread(makeLaunchTask(
            currScreen, game,
            createScene(game, key.getIndex()),
            0, key.getIndex()));
    }

    /**
     * The palette entry is chosen by index modulo palette length. With 8 colours, for example,
     * level 10 uses entry 2.
     */
    private static LevelLoader createScene(GameContext _game, int globalIndex) {
        LevelInfo levelInfo = LevelInfo.create(globalIndex);

        LevelLoader levelLoader = new LevelLoader(levelInfo);
        levelLoader.saveLevel(_game);

        int palIdx = globalIndex % Colors.primaryPalette.length;
        // current, selected and base all refer to the same palette Color object. Changing one of
        // them in place changes the others and the palette entry.
        Colors.current = Colors.primaryPalette[palIdx];
        Colors.selected = Colors.primaryPalette[palIdx];
        Colors.base = Colors.primaryPalette[palIdx];
        // The copy keeps add from altering the palette entry. add shifts each RGB channel by
        // 0.156, about 40 of 255, and clamps it to 0..1. Alpha is left unchanged.
        Colors.lighter = new Color(Colors.base).add(0.156f, 0.156f, 0.156f, 0f);
        Colors.darker = new Color(Colors.base).add(-0.156f, -0.156f, -0.156f, 0f);
        Colors.highlight = new Color(Colors.source);
        Colors.white = Color.WHITE;
        return levelLoader;
    }

    /**
     * Adds five tiles and five branches joining them in the cycle A, B, C, D, E, back to A. Branch
     * ids run 0 to 4 and each has a last argument of 1. finishLoading is called only after
     * everything has been added.
     */
    public static void buildBoard(GameContext game, BranchTree tree) {

        float width = 275;
        float height = 375;
        // halfHeight * 4 is 750, twice the height. The numeric arguments therefore work out to A
        // 275,0; B 550,750; C 0,375; D 550,375; E 0,750.
        float halfHeight = height / 2;
        LinerLevelActor right = new LinerLevelActor(game, width, 0, "A");
        LinerLevelActor bottom = new LinerLevelActor(game, width * 2, halfHeight * 4, "B");
        LinerLevelActor left = new LinerLevelActor(game, 0, height, "C");
        LinerLevelActor topRight = new LinerLevelActor(game, width * 2, height, "D");
        LinerLevelActor topLeft = new LinerLevelActor(game, 0, halfHeight * 4, "E");

        Branch b1 = new Branch(right, bottom, 0, 1);
        Branch b2 = new Branch(bottom, left, 1, 1);
        Branch b3 = new Branch(left, topRight, 2, 1);
        Branch b4 = new Branch(topRight, topLeft, 3, 1);
        Branch b5 = new Branch(topLeft, right, 4, 1);

        tree.addTile(right);
        tree.addTile(bottom);
        tree.addTile(left);
        tree.addTile(topRight);
        tree.addTile(topLeft);
        tree.addBranch(b1);
        tree.addBranch(b2);
        tree.addBranch(b3);
        tree.addBranch(b4);
        tree.addBranch(b5);

        tree.finishLoading();
    }
}
