/*
 * Drives the board's rules through GameScreen, its touch handler, on levels loaded from the
 * shipped level files. Each test loads a level with LevelLoader, wraps it in a GameScreen whose
 * StateListener appends every game state to states, and simulates a finger with touchDown and
 * touchDragged at tile centres. The assertions then read branch flags, lifetimes, the selector and
 * the last recorded state. The context comes from BoardFixture, and the Prefs statics are cleared
 * after each test so the next one starts with a fresh store.
 */
package app.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.game.Branch;
import app.game.BoardFixture;
import app.game.BranchTree;
import app.game.LevelLoader;
import app.game.LinerLevelActor;
import app.game.StateListener;
import app.game3.LevelInfo;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.garvatia.liner.GameContext;
import events.DragEndedEvent;
import events.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The board's rules through its touch handler, on the shipped level files. */
@RunWith(RobolectricTestRunner.class)
public class BoardRulesTest {
    /**
     * JUnit 4 creates a new instance for every test method, so each test builds its own context
     * and gets an empty states list.
     */
    private final GameContext context = BoardFixture.context();
    private final List<StateListener.GameState> states = new ArrayList<>();

    /**
     * saveLevel runs with the shared context before the tree is read; index picks the level file
     * through LevelInfo.create.
     */
    private BranchTree level(int index) {
        LevelLoader loader = new LevelLoader(LevelInfo.create(index));
        loader.saveLevel(context);
        return loader.getLevelData();
    }

    private GameScreen touch(BranchTree board) {
        // A new handler for each board; the listener records only state changes and ignores resets
        // and branch changes.
        GameScreen touch = new GameScreen(context, board);
        touch.setStateListener(new StateListener() {
            public void onReset() {
            }

            public void onBranchChanged(Branch branch) {
            }

            public void onStateChanged(GameState state) {
                states.add(state);
            }
        });
        return touch;
    }

    /**
     * Alignment 1 is libGDX's Align.center, so each touch lands on a tile's centre. There is no
     * touchUp, so the line stays open unless the handler ends it. At least one tile is required.
     */
    private static void drag(GameScreen touch, LinerLevelActor... tiles) {
        touch.touchDown(null, tiles[0].getX(1), tiles[0].getY(1), 0, 0);
        for (int i = 1; i < tiles.length; i++) touch.touchDragged(null, tiles[i].getX(1), tiles[i].getY(1), 0);
    }

    private static LinerLevelActor tile(BranchTree board, String id) {
        // A linear search by label; a missing label fails the test with that label as the message.
        for (LinerLevelActor tile : board.getTiles()) if (tile.getLabel().equals(id)) return tile;
        throw new AssertionError(id);
    }

    @After
    public void forgetPrefs() {
        BoardFixture.forgetPrefs();
    }

    @Test
    public void aLineThroughEveryBranchWinsTheLevel() {
        BranchTree board = level(2);
        GameScreen touch = touch(board);
        // On level 2 the full tile path is one longer than the branch count, so each consecutive
        // pair of tiles covers one branch.
        Array<LinerLevelActor> path = board.getAllTiles();
        assertEquals(board.getBranches().size + 1, path.size);

        drag(touch, path.toArray(LinerLevelActor.class));

        // isIncorrect is read here as "used": after the full drag every branch must report it.
        for (Branch branch : board.getBranches()) assertTrue(branch + " used", branch.isIncorrect());
        assertEquals(StateListener.GameState.READY_FOR_END, states.get(states.size() - 1));
        assertNull(board.getSelector());
        // The win is not immediate: the board is advanced 2.1 s and then one zero-length frame
        // before WIN must be the last state recorded.
        board.act(2.1f);
        board.act(0f);
        assertEquals(StateListener.GameState.WIN, states.get(states.size() - 1));
    }

    @Test
    public void aDoubledBranchTakesTwoPassesAndALockedOneOnlyItsWay() {
        BranchTree triangle = level(3);
        GameScreen touch = touch(triangle);
        drag(touch, tile(triangle, "A"), tile(triangle, "B"));
        Branch doubled = triangle.getBranches().get(0);
        // The first branch of level 3 has depth 2. One pass drops its lifetime from 2 to 1 without
        // marking it, and only the pass back from B to A does.
        assertEquals(2, doubled.getDepth());
        assertEquals(1, doubled.getLifetime());
        assertFalse(doubled.isIncorrect());
        drag(touch, tile(triangle, "B"), tile(triangle, "A"));
        assertTrue(doubled.isIncorrect());

        BranchTree square = level(4);
        touch = touch(square);
        List<DragEndedEvent> ended = new ArrayList<>();
        EventBus.Subscriber<DragEndedEvent> listener = ended::add;
        EventBus.register(DragEndedEvent.class, listener);
        // The bus is static, so the subscriber is removed in finally even if the drag throws;
        // otherwise later tests would feed this list.
        try {
            drag(touch, tile(square, "D"), tile(square, "C"));
        } finally {
            EventBus.unregister(DragEndedEvent.class, listener);
        }
        // Going against the lock ends the drag, as lifting the finger does.
        assertEquals(1, ended.size());
        // Index 2 is the locked branch in level 4's file order. After the refused D-to-C move it
        // is highlighted, its lifetime is unchanged at 1, and the selector stays on D.
        Branch locked = square.getBranches().get(2);
        assertTrue(locked.isHighlighted());
        assertEquals(1, locked.getLifetime());
        assertEquals("D", square.getSelector().getTile().getLabel());
        // A freshly loaded level 4 is needed because the previous drag left a selector on D;
        // travelling C to D, the lock's own direction, uses the branch.
        square = level(4);
        touch = touch(square);
        drag(touch, tile(square, "C"), tile(square, "D"));
        assertTrue(square.getBranches().get(2).isIncorrect());
    }

    @Test
    public void liftingAnUnfinishedLineUndoesIt() {
        BranchTree board = level(1);
        GameScreen touch = touch(board);
        List<DragEndedEvent> ended = new ArrayList<>();
        EventBus.Subscriber<DragEndedEvent> listener = ended::add;
        EventBus.register(DragEndedEvent.class, listener);
        try {
            drag(touch, tile(board, "A"), tile(board, "B"), tile(board, "C"));
            // Lifting after three tiles of level 1, short of a finished line, posts exactly one
            // DragEndedEvent.
            touch.touchUp(null, 0, 0, 0, 0);
        } finally {
            EventBus.unregister(DragEndedEvent.class, listener);
        }
        assertEquals(1, ended.size());

        // A LevelController on a Stage whose batch is a quiet proxy resets the board: the selector
        // is cleared, and every branch returns to unused with its lifetime equal to its depth.
        new LevelController(board, context.assets, new Stage(new ScreenViewport(), BoardFixture.quiet(com.badlogic.gdx.graphics.g2d.Batch.class))).resetState();
        assertNull(board.getSelector());
        for (Branch branch : board.getBranches()) {
            assertFalse(branch.isIncorrect());
            assertEquals(branch.getDepth(), branch.getLifetime());
        }
    }
}
