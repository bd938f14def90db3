package app.game;

import app.game2.EulerPath;
import c1.r_2;
import i1.y_2;

import java.util.Comparator;

public class BranchTree extends y_2 {

    public static final Comparator<LinerLevelActor> Y_COMPARATOR = new Comparator<LinerLevelActor>() {
        @Override
        public int compare(LinerLevelActor o1, LinerLevelActor o2) {
            // Truncates the difference to int, so tiles less than one unit apart compare as equal.
            return (int) (o1.protected_() - o2.protected_());
        }
    };

    private k1.b_2<LinerLevelActor> tiles = new k1.b_2<>();
    private k1.b_2<Branch> branches = new k1.b_2<>();

    private Highlight selector;

    private float totalX;
    private float totalY;
    private float totalScale;
    private k1.b_2<LinerLevelActor> allTilesCache;

    @Override
    public void M() {
        super.M();
        tiles.clear();
        branches.clear();
        // Emptying the cache makes the next getAllTiles rebuild it.
        allTilesCache.clear();

        if (selector != null) {
            selector.setTile(null);
            selector = null;
        }
    }

    @Override
    protected void f() {
        super.f();
        for (int i = 0; i < branches.if__2; i++) {
            Branch branch = branches.get(i);
            branch.updateMidpoint(this);
        }
        // updateTotals ignores x and y and uses only the scale as its starting factor.
        updateTotals(totalX, totalY, totalScale);
    }

    public void addBranch(Branch edge) {
        branches.do__2(edge);
        I(edge);
    }

    @Override
    public float for_() {
        // Starts at 0, so with no tiles, or only negative values, the result is 0.
        float max = 0;

        for (int i = 0; i < tiles.if__2; i++) {
            LinerLevelActor view = tiles.get(i);
            max = Math.max(max, view.transient_(2));
        }

        return max;
    }

    public void addTile(LinerLevelActor tile) {
        tiles.do__2(tile);
        I(tile);
    }

    public void draw(r_2 batch) {
        for (int i = 0; i < branches.if__2; i++) {
            branches.get(i).drawTo(batch);
        }

        if (selector != null) selector.draw(batch);
    }

    public k1.b_2<Branch> getBranches() {
        return branches;
    }

    public k1.b_2<LinerLevelActor> getAllTiles() {
        // Built once and reused; addBranch and addTile do not clear it, and only an empty result
        // is rebuilt on the next call.
        if (allTilesCache == null || allTilesCache.isEmpty()) {
            allTilesCache = EulerPath.eulerPath(branches, tiles);
        }

        return allTilesCache;
    }

    public Highlight getSelector() {
        return selector;
    }

    public k1.b_2<LinerLevelActor> getTiles() {
        return tiles;
    }

    public String describeBranches() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < branches.if__2; i++) {
            Branch branch = branches.get(i);
            sb.append(branch.toString());
            if (i < branches.if__2 - 1) {
                sb.append(", ");
            }
        }
        return sb.toString();
    }

    public void setSelector(Highlight selector) {

        if (this.selector != null) {
            // The previous selector must still hold a tile here, because resetPosition is called
            // on it.
            this.selector.getTile().resetPosition();
        }

        this.selector = selector;

        if (selector != null) {
            selector.setOrigin(totalX, totalY, totalScale);
        }
    }

    @Override
    public float new_() {
        float max = 0;

        for (int i = 0; i < tiles.if__2; i++) {
            LinerLevelActor view = tiles.get(i);
            max = Math.max(max, view.interface_(16));
        }

        return max;
    }

    // Accumulates the absolute position and scale through all parents
    public void updateTotals(float x, float y, float scale) {
        totalX = 0;
        totalY = 0;
        totalScale = scale;
        g1.b_2 node = this;

        while (node != null) {
            if (node.extends_() != null) {
                totalX = (totalX + node.volatile_()) * node.extends_().package__2();
                totalY = (totalY + node.protected_()) * node.extends_().private__2();
            } else {
                totalX += node.volatile_();
                totalY += node.protected_();
            }
            totalScale *= node.package__2();
            node = node.extends_();
        }

        // The selector and every branch receive the same totals, so their drawings line up with
        // the tiles.
        if (selector != null) {
            selector.setOrigin(totalX, totalY, totalScale);
        }

        for (int i = 0; i < branches.if__2; i++) {
            branches.get(i).setBase(totalX, totalY, totalScale);
        }
    }

    @Override
    protected void q(g1.e_2 context) {
        super.q(context);
        // Recomputes the totals from a scale of 1.
        updateTotals(0, 0, 1);
    }
}
