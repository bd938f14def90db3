package game;

import app.board.PathView;
import app.game.BranchTree;
import app.game.LinerLevelActor;
import com.badlogic.gdx.utils.Array;
import com.garvatia.liner.GameContext;

/**
 * The hint of a level: a marker that walks the level's solution, its Euler path, tile by tile,
 * again and again. Once used, the hint stays active for the level, so showing it again is free.
 */
public class HintOverlay {
    private final GameContext context;
    private final GameScreen screen;
    private final BranchTree board;
    private PathView marker;
    private boolean active;

    public HintOverlay(GameContext context, GameScreen screen, BranchTree board) {
        this.context = context;
        this.screen = screen;
        this.board = board;
    }

    /**
     * Starts the marker; false when the level has no path through every branch.
     */
    public boolean show() {
        Array<LinerLevelActor> path = board.getAllTiles();
        if (path.size == 0) return false;
        reset();
        marker = new PathView(context);
        board.addActor(marker);
        marker.setNodes(path);
        active = true;
        return true;
    }

    public boolean isShowing() {
        return marker != null && marker.hasParent();
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Takes the marker off the board; the hint stays active.
     */
    public void reset() {
        if (marker != null) {
            marker.clearActions();
            marker.remove();
            marker = null;
        }
    }

    public void cancel() {
        reset();
        active = false;
    }
}
