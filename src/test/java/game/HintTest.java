/*
 * Tests the hint overlay on game boards. On a saved level, show() succeeds and puts a PathView
 * marker among the board's children, reset() takes the marker away while the hint stays active,
 * and cancel() ends the hint. A graph loaded from JSON in two unconnected pieces gets no hint at
 * all, and notifyRewardTag sets the static reward flag. All tests share one GameContext from
 * BoardFixture, and forgetPrefs runs after each test.
 */
package game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.board.PathView;
import app.game.BoardFixture;
import app.game.BranchTree;
import app.game.LevelLoader;
import app.game2.GraphLoader;
import app.game3.LevelInfo;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.garvatia.liner.GameContext;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Hints: the marker that walks a level's solution, and the reward that pays for one. */
@RunWith(RobolectricTestRunner.class)
public class HintTest {
    private final GameContext context = BoardFixture.context();

    /**
     * Only the board's direct children are checked, so a marker nested inside another actor would
     * not count.
     */
    private static boolean hasMarker(BranchTree board) {
        for (Actor child : board.getChildren()) if (child instanceof PathView) return true;
        return false;
    }

    @After
    public void forgetPrefs() {
        BoardFixture.forgetPrefs();
    }

    @Test
    public void aHintWalksTheSolutionAndStaysPaidForTheLevel() {
        LevelLoader loader = new LevelLoader(LevelInfo.create(2));
        loader.saveLevel(context);
        BranchTree board = loader.getLevelData();
        HintOverlay hint = new HintOverlay(context, null, board);

        assertTrue(hint.show());
        assertTrue(hint.isShowing());
        assertTrue(hasMarker(board));
        hint.reset();
        assertFalse(hasMarker(board));
        assertTrue(hint.isActive());
        hint.cancel();
        assertFalse(hint.isActive());
    }

    @Test
    public void aBoardInTwoPiecesGetsNoHint() {
        GraphLoader split = new GraphLoader();
        // The edges join A to B and C to D only, so the graph is two separate pieces.
        split.loadGraph(context, "{\"vertices\":[{\"id\":\"A\",\"x\":0,\"y\":0},{\"id\":\"B\",\"x\":200,\"y\":0},"
                + "{\"id\":\"C\",\"x\":0,\"y\":300},{\"id\":\"D\",\"x\":200,\"y\":300}],"
                + "\"edges\":[{\"id\":0,\"start\":\"A\",\"end\":\"B\"},{\"id\":1,\"start\":\"C\",\"end\":\"D\"}]}");
        HintOverlay hint = new HintOverlay(context, null, split.getGraph());
        assertFalse(hint.show());
        assertFalse(hint.isActive());
    }

    @Test
    public void aWatchedAdMarksTheRewardTheHintWaitsFor() {
        // The flag is static, so it is cleared first; otherwise a value left by another test could
        // make the assertion pass without the call.
        GameContext.rewardReceived = false;
        context.notifyRewardTag();
        assertTrue(GameContext.rewardReceived);
    }
}
