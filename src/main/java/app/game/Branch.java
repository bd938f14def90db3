package app.game;

import c1.r_2;

import graphics.l_2;

/**
 * A link between two tiles with a counter. lifetime starts at depth, tick() counts it down, and at
 * zero the branch is marked incorrect.
 */
public class Branch extends g1.b_2 {

    private LinerLevelActor tileA;
    private LinerLevelActor tileB;
    private boolean highlighted;
    private int index;
    private l_2 vertex;
    private l_2 anchor;
    private float angle;
    private float offsetX;
    private float offsetY;
    private boolean incorrect;
    private float baseX;
    private float baseY;

    private float scale;

    private i1.h_2 label;

    private int lifetime = 1;
    private float midX;
    private float midY;

    public int depth;

    public Branch(LinerLevelActor tileA, LinerLevelActor tileB, int index, int depth) {
        this.depth = depth;
        this.tileA = tileA;
        this.tileB = tileB;
        this.index = index;
        // The counter background is drawn behind the label and sets the label's two size values.
        this.anchor = tileA.getLevel().game2.counterBackground;

        i1.h_2.a_2 style = new i1.h_2.a_2();
        style.do__2 = tileA.getLevel().game2.assets.font;
        style.if__2 = Colors.keywordBreak;
        label = new i1.h_2("" + depth, style) {

            @Override
            public float for_() {
                return anchor.native__2();
            }

            @Override
            public float new_() {
                return anchor.default_();
            }

            // Draws the counter background behind the label text
            @Override
            public void super_(q0.a_2 batch, float parentAlpha) {
                batch.default_(anchor,
                        volatile_(),
                        protected_(),
                        throws_(),
                        default_(),
                        strictfp_(),
                        static_(),
                        package__2(),
                        private__2(),
                        finally_());
                super.super_(batch, parentAlpha);
            }
        };

        label.R(0.85f);
        label.P(1);
        label.K();
        label.p(1);
        // midX and midY are still 0 here; updateMidpoint moves the label once the tiles are
        // placed.
        label.s(midX, midY, 1);

        // Replaces the initial lifetime of 1, and a depth of 0 or less marks the branch incorrect
        // at once.
        setLifetime(depth);
    }

    /**
     * Requires vertex to be set. angle must be computed before the offsets, which are 1.5 times
     * the vertex size scaled by functions of that angle.
     */
    private void computeOffset() {
        float xA = tileA.volatile_();
        float yA = tileA.protected_();
        float xB = tileB.volatile_();
        angle = (float) Math.toDegrees(d1.f_2.do__2(tileB.protected_() - yA, xB - xA));
        offsetX = vertex.default_() * 1.5f * d1.f_2.try_(angle);
        offsetY = vertex.native__2() * 1.5f * d1.f_2.super_(angle);
    }

    public void tick() {
        // At zero or below the branch turns incorrect and the count is clamped, so the label never
        // shows a negative number.
        if (--lifetime <= 0) {
            setIncorrect(true);
            lifetime = 0;
        }

        label.U(lifetime + "");
        label.K();
        label.s(midX, midY, 1);
    }

    public void drawTo(r_2 batch) {
        if (!b()) {

            return;
        }

        batch.transient_(public__2());
        batch.strictfp_(baseX + tileA.interface_(1) * scale,
                baseY + tileA.transient_(1) * scale,
                baseX + tileB.interface_(1) * scale,
                baseY + tileB.transient_(1) * scale, tileA.getRadius() * 0.8f * scale);

        // The half-width overlay marks a branch whose count has moved away from its depth but is
        // still correct.
        if (native__2().if__2 == 0 && isLevelDiverged() && !isIncorrect()) {
            batch.transient_(Colors.keywordCatch);
            batch.strictfp_(baseX + tileA.interface_(1) * scale,
                    baseY + tileA.transient_(1) * scale,
                    baseX + tileB.interface_(1) * scale,
                    baseY + tileB.transient_(1) * scale,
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
        l(Colors.keywordConst);
        if (!incorrect) {
            // Starts from keywordConst and targets keywordBreak, or keywordCatch when incorrect,
            // the same pair setIncorrect uses.
            goto_(h1.a_2.default_(h1.a_2.case_(delta), h1.a_2.new_(Colors.keywordBreak, 0.4583f)));
        } else {
            goto_(h1.a_2.default_(h1.a_2.case_(delta), h1.a_2.new_(Colors.keywordCatch, 0.4583f)));
        }

    }

    /**
     * The stored order is EQUAL. The reversed order is WRONG_ORDER only when hard is true,
     * otherwise EQUAL. A must be non-null, since equals is called on it.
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
        // False again whenever setLifetime or setDepth brings lifetime back to depth.
        return depth != lifetime;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public boolean isIncorrect() {
        return incorrect;
    }

    public void updateMidpoint(g1.b_2 levelActor) {
        // Halfway point from B toward A; for example, A.x = 100 and B.x = 40 give 70.
        midX = tileB.interface_(1) + (tileA.interface_(1) - tileB.interface_(1)) / 2f;
        midY = tileB.transient_(1) + (tileA.transient_(1) - tileB.transient_(1)) / 2f;
        label.U(lifetime + "");
        label.K();
        label.s(midX, midY, 1);
    }

    public void setVertex(l_2 vertex) {
        this.vertex = vertex;
        vertex.interface_(vertex.default_() / 2f, vertex.native__2() / 2f);
        // Must run after the vertex field is assigned, because computeOffset reads it.
        computeOffset();
    }

    public void setLifetime(int lifetime) {
        this.lifetime = lifetime;

        if (lifetime <= 0) {
            setIncorrect(true);
            lifetime = 0;
        } else {
            setIncorrect(false);
        }

        label.U(lifetime + "");
        label.K();
        label.s(midX, midY, 1);
    }

    public void setDepth(int depth) {
        this.depth = depth;
        // Changing depth also restarts the countdown and clears or sets incorrect.
        setLifetime(depth);
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public void setIncorrect(boolean incorrect) {
        this.incorrect = incorrect;
        // Colour choice mirrors the two targets used by animateHint.
        catch_();
        if (this.incorrect) {
            l(Colors.keywordCatch);
        } else {
            l(Colors.keywordBreak);
        }
    }

    public void setBase(float baseX, float baseY, float totalScale) {
        this.baseX = baseX;
        this.baseY = baseY;
        this.scale = totalScale;
    }

    @Override
    public void super_(q0.a_2 batch, float parentAlpha) {
        if (!b()) {
            return;
        }
        if (native__2().if__2 != 0) return;
        // An incorrect branch draws neither its vertex nor its label.
        if (incorrect) return;
        batch.class_(1, 1, 1, parentAlpha);
        if (isHighlighted()) {
            // The vertex is centred at tile A plus the offset and rotated by the same angle
            // computed in computeOffset.
            batch.default_(vertex,
                    tileA.interface_(1) + offsetX - vertex.default_() / 2f,
                    tileA.transient_(1) + offsetY - vertex.native__2() / 2f,
                    vertex.public__2(),
                    vertex.return_(),
                    vertex.default_(),
                    vertex.native__2(),
                    vertex.static_(),
                    vertex.switch_(),
                    angle);
        }

        // No label is drawn for a depth of 1 or less.
        if (depth > 1)
            label.super_(batch, parentAlpha);

        // Resets all four arguments to 1 so the parentAlpha set above does not carry into later
        // draws.
        batch.class_(1, 1, 1, 1);
    }

    @Override
    public String toString() {
        String a = tileA != null ? tileA.toString() : "null";
        String prefix = isHighlighted()
                ? ">" : "";
        String b = tileB != null ? tileB.toString() : "null";
        // Format is index(A-B), with '>' before B when highlighted, for example 3(a->b).
        return index + "(" + a + "-" + prefix + b + ")";
    }
}
