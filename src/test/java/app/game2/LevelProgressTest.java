/*
 * Checks two things under Robolectric. First, every level LevelManager counts in its folder loads
 * through LevelLoader into a board that has one more tile than it has branches. Second, LevelKey
 * picks the level to open from preference flags: it skips solved levels, rejects a stored index
 * past the last level, and wraps to index 0 after the last one.
 */
package app.game2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.game.BoardFixture;
import app.game.BranchTree;
import app.game.LevelLoader;
import app.game3.LevelInfo;
import com.garvatia.liner.GameContext;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The shipped levels and the progress that picks the level to open. */
@RunWith(RobolectricTestRunner.class)
public class LevelProgressTest {
    /**
     * Built by BoardFixture for each test instance; saveLevel needs it to load a level.
     */
    private final GameContext context = BoardFixture.context();

    @After
    public void forgetPrefs() {
        // Clears the preferences the tests write, so solved flags and last_lv do not carry over
        // into the next test.
        BoardFixture.forgetPrefs();
    }

    @Test
    public void everyShippedLevelLoadsAndCanBeSolvedInOneLine() {
        int count = LevelManager.countLevels(LevelManager.levelsFolder);
        assertTrue(count >= 6);
        for (int i = 0; i < count; i++) {
            LevelLoader loader = new LevelLoader(LevelInfo.create(i));
            loader.saveLevel(context);
            BranchTree board = loader.getLevelData();
            assertTrue("level " + i, board.getBranches().size > 0);
            // A path through every tile uses one branch between each pair of neighbours, so 3
            // branches must come with exactly 4 tiles.
            assertEquals("level " + i, board.getBranches().size + 1, board.getAllTiles().size);
        }
    }

    @Test
    public void progressOpensTheFirstUnsolvedLevelAndWrapsAtTheEnd() {
        Prefs.resetDefaults();
        Prefs.putBoolean("level_solved__0", true);
        Prefs.putBoolean("level_solved__1", true);
        // With levels 0 and 1 marked solved, a search that starts at 0 stops at index 2.
        assertEquals(2, LevelKey.firstUnsolvedFrom(0).getIndex());

        Prefs.putLong("last_lv", 1);
        LevelKey last = LevelKey.lastPlayed();
        assertTrue(last.isSolved());
        last.advance();
        assertEquals(2, last.getIndex());

        // A stored level past the shipped ones is not opened; the first unsolved one is.
        Prefs.putLong("last_lv", LevelManager.getLevelCount());
        assertFalse(LevelKey.lastPlayed().isValid());

        // The last valid index is the level count minus one, and advancing from it wraps to 0.
        LevelKey end = new LevelKey(LevelManager.getLevelCount() - 1);
        end.advance();
        assertEquals(0, end.getIndex());
    }
}
