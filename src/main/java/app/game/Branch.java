/*
 * Represents one edge between two tiles, drawn in two passes: drawTo strokes its line through a
 * ShapeRenderer, while draw uses the Batch to add a direction marker and a counter label at the
 * midpoint. A lifetime counter starts at depth; tick lowers it, and reaching zero marks the branch
 * incorrect, which recolours the line and hides the Batch pass. BranchTree supplies the screen
 * offset and scale through setBase and the midpoint through updateMidpoint, and setVertex must run
 * before a highlighted branch is drawn.
 */
package app.game;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

public class Branch extends Actor {

    private LinerLevelActor tileA;
    private LinerLevelActor tileB;
    private boolean highlighted;
    private int index;
    private Sprite vertex;
    private Sprite anchor;
    private float angle;
    private float offsetX;
    private float offsetY;
    private boolean incorrect;
    private float baseX;
    private float baseY;

    private float scale;

    private Label label;

    private int lifetime = 1;
    private float midX;
    private float midY;

    public int depth;

    public Branch(LinerLevelActor tileA, LinerLevelActor tileB, int index, int depth) {
        this.depth = depth;
        this.tileA = tileA;
        this.tileB = tileB;
        this.index = index;
        this.anchor = new Sprite(tileA.getLevel().assets.counterBg);

        Label.LabelStyle style = new Label.LabelStyle();
        style.font = tileA.getLevel().assets.fonts.regular34;
        style.fontColor = Colors.branchColor;
        // The preferred size is the counter background's, so pack() gives the label exactly that
        // box, and draw paints the background under the text.
        label = new Label("" + depth, style) {

            @Override
            public float getPrefHeight() {
                return anchor.getHeight();
            }

            @Override
            public float getPrefWidth() {
                return anchor.getWidth();
            }

            // Draws the counter background behind the label text
            @Override
            public void draw(Batch batch, float parentAlpha) {
                batch.draw(anchor,
                        getX(),
                        getY(),
                        getOriginX(),
                        getOriginY(),
                        getWidth(),
                        getHeight(),
                        getScaleX(),
                        getScaleY(),
                        getRotation());
                super.draw(batch, parentAlpha);
            }
        };

        label.setFontScale(0.85f);
        label.setAlignment(Align.center);
        label.pack();
        label.setOrigin(Align.center);
        // midX and midY are still zero here, so the label sits at the origin until updateMidpoint
        // runs.
        label.setPosition(midX, midY, Align.center);

        setLifetime(depth);
    }

    private void computeOffset() {
        float xA = tileA.getX();
        float yA = tileA.getY();
        float xB = tileB.getX();
        // Direction from tileA to tileB in degrees, taken between the tiles' lower-left corners;
        // it is computed only here, so later tile moves do not turn the marker.
        angle = (float) Math.toDegrees(MathUtils.atan2(tileB.getY() - yA, xB - xA));
        // The marker sits 1.5 sprite sizes out along that direction: with tileB straight to the
        // right, angle 0 gives offsetX = 1.5 × width and offsetY = 0.
        offsetX = vertex.getWidth() * 1.5f * MathUtils.cosDeg(angle);
        offsetY = vertex.getHeight() * 1.5f * MathUtils.sinDeg(angle);
    }

    public void tick() {
        // Pre-decrement: from lifetime 1, one tick reaches 0 and marks the branch incorrect;
        // another tick goes to -1, is clamped back to 0 and applies the incorrect colour again.
        if (--lifetime <= 0) {
            setIncorrect(true);
            lifetime = 0;
        }

        label.setText(lifetime + "");
        label.pack();
        label.setPosition(midX, midY, Align.center);
    }

    public void drawTo(ShapeRenderer batch) {
        if (!isVisible()) {

            return;
        }

        batch.setColor(getColor());
        // Tile centres are in the tree's local space; multiplying by scale and adding the base
        // maps them into the ShapeRenderer's space.
        batch.rectLine(baseX + tileA.getX(Align.center) * scale,
                baseY + tileA.getY(Align.center) * scale,
                baseX + tileB.getX(Align.center) * scale,
                baseY + tileB.getY(Align.center) * scale, tileA.getRadius() * 0.8f * scale);

        // A thinner inner stroke in the incorrect colour marks a branch that has been used at
        // least once but still has lifetime left; it is held back while a hint fade runs.
        if (getActions().size == 0 && isLevelDiverged() && !isIncorrect()) {
            batch.setColor(Colors.branchIncorrectColor);
            batch.rectLine(baseX + tileA.getX(Align.center) * scale,
                    baseY + tileA.getY(Align.center) * scale,
                    baseX + tileB.getX(Align.center) * scale,
                    baseY + tileB.getY(Align.center) * scale,
                    tileA.getRadius() * 0.8f / 2f * scale);
        }
    }

    public int getLifetime() {
        return lifetime;
    }

    public LinerLevelActor getTileA() {
        return tileA;
    }

    public int getDepth() {
        return depth;
    }

    public LinerLevelActor getTileB() {
        return tileB;
    }

    public enum Relation {
        EQUAL,
        NO_EQUAL,
        WRONG_ORDER
    }

    public void animateHint(float delta) {
        // The flash colour applies at once and holds for delta seconds before fading over 0.4583
        // s; while that action runs, draw and the inner stroke in drawTo are skipped.
        setColor(Colors.hintFlashColor);
        if (!incorrect) {
            // Starts from hintFlashColor and targets branchColor, or branchIncorrectColor when incorrect,
            // the same pair setIncorrect uses.
            addAction(Actions.sequence(Actions.delay(delta), Actions.color(Colors.branchColor, 0.4583f)));
        } else {
            addAction(Actions.sequence(Actions.delay(delta), Actions.color(Colors.branchIncorrectColor, 0.4583f)));
        }

    }

    /**
     * Reversed endpoints still match, but in hard mode direction matters, so they yield
     * WRONG_ORDER.
     */
    public Relation relation(LinerLevelActor A, LinerLevelActor B, boolean hard) {
        if (A.equals(tileA) && B.equals(tileB)) {
            return Relation.EQUAL;
        }

        if (A.equals(tileB) && B.equals(tileA)) {
            return hard ? Relation.WRONG_ORDER : Relation.EQUAL;
        }

        return Relation.NO_EQUAL;
    }

    public boolean isLevelDiverged() {
        // True whenever lifetime no longer equals depth, as after a tick from any positive depth.
        return depth != lifetime;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public boolean isIncorrect() {
        return incorrect;
    }

    public void updateMidpoint(Actor levelActor) {
        // Midpoint of the two tile centres as B + (A − B) / 2: centres (100, 40) and (20, 0) give
        // (60, 20).
        midX = tileB.getX(Align.center) + (tileA.getX(Align.center) - tileB.getX(Align.center)) / 2f;
        midY = tileB.getY(Align.center) + (tileA.getY(Align.center) - tileB.getY(Align.center)) / 2f;
        label.setText(lifetime + "");
        label.pack();
        label.setPosition(midX, midY, Align.center);
    }

    public void setVertex(Sprite vertex) {
        this.vertex = vertex;
        // Centring the origin makes the rotation in draw turn the marker about its own centre;
        // computeOffset needs the sprite size, so it runs here.
        vertex.setOrigin(vertex.getWidth() / 2f, vertex.getHeight() / 2f);
        computeOffset();
    }

    public void setLifetime(int lifetime) {
        this.lifetime = lifetime;

        if (lifetime <= 0) {
            setIncorrect(true);
            // Zeroes the parameter as well, so the label below shows 0 rather than a negative
            // count.
            this.lifetime = lifetime = 0;
        } else {
            setIncorrect(false);
        }

        label.setText(lifetime + "");
        label.pack();
        label.setPosition(midX, midY, Align.center);
    }

    public void setDepth(int depth) {
        this.depth = depth;
        setLifetime(depth);
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public void setIncorrect(boolean incorrect) {
        this.incorrect = incorrect;
        // Cancels a running hint fade so it cannot later overwrite the colour chosen here.
        clearActions();
        if (this.incorrect) {
            setColor(Colors.branchIncorrectColor);
        } else {
            setColor(Colors.branchColor);
        }
    }

    public void setBase(float baseX, float baseY, float totalScale) {
        this.baseX = baseX;
        this.baseY = baseY;
        this.scale = totalScale;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (!isVisible()) {
            return;
        }
        // Marker and label stay hidden during a hint fade and once the branch is incorrect.
        if (getActions().size != 0) return;
        if (incorrect) return;
        batch.setColor(1, 1, 1, parentAlpha);
        if (isHighlighted()) {
            // Drawn at tileA's centre plus the precomputed offset, rotated to point toward tileB.
            batch.draw(vertex,
                    tileA.getX(Align.center) + offsetX - vertex.getWidth() / 2f,
                    tileA.getY(Align.center) + offsetY - vertex.getHeight() / 2f,
                    vertex.getOriginX(),
                    vertex.getOriginY(),
                    vertex.getWidth(),
                    vertex.getHeight(),
                    vertex.getScaleX(),
                    vertex.getScaleY(),
                    angle);
        }

        // A branch of depth one shows no counter.
        if (depth > 1)
            label.draw(batch, parentAlpha);

        batch.setColor(1, 1, 1, 1);
    }

    @Override
    public String toString() {
        String a = tileA != null ? tileA.toString() : "null";
        String prefix = isHighlighted()
                ? ">" : "";
        String b = tileB != null ? tileB.toString() : "null";
        // Reads like 3(A->B), with > before the second tile only when highlighted.
        return index + "(" + a + "-" + prefix + b + ")";
    }
}
