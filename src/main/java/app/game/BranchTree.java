/*
 * Holds a level's tiles and branches as child actors and also in its own lists; branch lines and
 * the drag highlight are drawn through a ShapeRenderer, apart from the normal child drawing. To
 * line those shapes up with the actors, updateTotals walks the parent chain for the absolute
 * offset and scale and hands them to every branch and to the selector; it reruns on layout and on
 * reparenting. The preferred size is the furthest tile edge, so pack() in finishLoading fits the
 * content.
 */
package app.game;

import app.game2.EulerPath;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Align;

import java.util.Comparator;

public class BranchTree extends WidgetGroup {

    public static final Comparator<LinerLevelActor> Y_COMPARATOR = new Comparator<LinerLevelActor>() {
        @Override
        public int compare(LinerLevelActor o1, LinerLevelActor o2) {
            // The float difference is truncated to int, so tiles less than one unit apart in y
            // compare as equal: 10.4 against 10.0 gives 0.
            return (int) (o1.getY() - o2.getY());
        }
    };

    private Array<LinerLevelActor> tiles = new Array<>();
    private Array<Branch> branches = new Array<>();

    private Highlight selector;

    private float totalX;
    private float totalY;
    private float totalScale;
    private Array<LinerLevelActor> allTilesCache;

    @Override
    public void clear() {
        super.clear();
        tiles.clear();
        branches.clear();
        // Emptying the cache makes the next getAllTiles call rebuild the path.
        if (allTilesCache != null) allTilesCache.clear();

        if (selector != null) {
            // Setting the tile to null makes the old selector call resetPosition on its tile
            // before it is dropped.
            selector.setTile(null);
            selector = null;
        }
    }

    @Override
    public void layout() {
        super.layout();
        for (int i = 0; i < branches.size; i++) {
            Branch branch = branches.get(i);
            // Recentres each branch's counter on its tiles' current centres.
            branch.updateMidpoint(this);
        }
        updateTotals(totalX, totalY, totalScale);
    }

    public void addBranch(Branch edge) {
        branches.add(edge);
        addActor(edge);
    }

    @Override
    public float getPrefHeight() {
        float max = 0;

        for (int i = 0; i < tiles.size; i++) {
            LinerLevelActor view = tiles.get(i);
            max = Math.max(max, view.getY(Align.top));
        }

        return max;
    }

    public void addTile(LinerLevelActor tile) {
        tiles.add(tile);
        addActor(tile);
    }

    public void draw(ShapeRenderer batch) {
        for (int i = 0; i < branches.size; i++) {
            branches.get(i).drawTo(batch);
        }

        if (selector != null) selector.draw(batch);
    }

    public Array<Branch> getBranches() {
        return branches;
    }

    public Array<LinerLevelActor> getAllTiles() {
        if (allTilesCache == null || allTilesCache.isEmpty()) {
            // Rebuilt only when missing or empty, so an empty result is recomputed on every call.
            allTilesCache = EulerPath.eulerPath(branches, tiles);
        }

        return allTilesCache;
    }

    /**
     * Sizes the tree to its tiles and lays the branches out, once every tile and branch is added.
     */
    public void finishLoading() {
        pack();
    }

    public void reset() {
        clear();
    }

    public Highlight getSelector() {
        return selector;
    }

    public Array<LinerLevelActor> getTiles() {
        return tiles;
    }

    public String describeBranches() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < branches.size; i++) {
            Branch branch = branches.get(i);
            sb.append(branch.toString());
            if (i < branches.size - 1) {
                sb.append(", ");
            }
        }
        return sb.toString();
    }

    public void setSelector(Highlight selector) {

        if (this.selector != null) {
            // Calls resetPosition on the outgoing selector's tile first.
            this.selector.getTile().resetPosition();
        }

        this.selector = selector;

        if (selector != null) {
            // A new selector starts with the current absolute origin and scale.
            selector.setOrigin(totalX, totalY, totalScale);
        }
    }

    @Override
    public float getPrefWidth() {
        float max = 0;

        for (int i = 0; i < tiles.size; i++) {
            LinerLevelActor view = tiles.get(i);
            max = Math.max(max, view.getX(Align.right));
        }

        return max;
    }

    // Accumulates the absolute position and scale through all parents
    public void updateTotals(float x, float y, float scale) {
        totalX = 0;
        totalY = 0;
        totalScale = scale;
        Actor node = this;

        while (node != null) {
            if (node.getParent() != null) {
                // Adds this node's position, then scales by the parent's scale, so inner offsets
                // grow with every outer scale. A tree at x 10 inside a root at x 50 with scale 2
                // gives (0 + 10) × 2 = 20, then 20 + 50 = 70, and totalScale becomes 2 when scale
                // is 1 and the tree itself is unscaled.
                totalX = (totalX + node.getX()) * node.getParent().getScaleX();
                totalY = (totalY + node.getY()) * node.getParent().getScaleY();
            } else {
                totalX += node.getX();
                totalY += node.getY();
            }
            totalScale *= node.getScaleX();
            node = node.getParent();
        }

        if (selector != null) {
            selector.setOrigin(totalX, totalY, totalScale);
        }

        for (int i = 0; i < branches.size; i++) {
            branches.get(i).setBase(totalX, totalY, totalScale);
        }
    }

    @Override
    protected void setParent(Group context) {
        super.setParent(context);
        // Attaching or detaching changes the chain, so totals are recomputed from a scale of 1.
        updateTotals(0, 0, 1);
    }
}
