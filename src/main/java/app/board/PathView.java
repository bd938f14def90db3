package app.board;

import app.game.LinerLevelActor;
import com.garvatia.liner.GameContext;

public class PathView extends i1.e_2 {

    private k1.b_2<LinerLevelActor> nodes;

    public PathView(GameContext context) {
        super(context.game.pathMarker);
        k(1f, 1f, 1f, 0f);
    }

    public k1.b_2<LinerLevelActor> getNodes() {
        return nodes;
    }

    /**
     * nodes needs at least one element, because get(0) sets the start.
     */
    public void setPath(k1.b_2<LinerLevelActor> nodes, boolean win) {
        catch_();
        this.nodes = nodes;
        // A quarter of strictfp_() here, against a third in setNodes.
        float offset = strictfp_() * 0.25f;
        s(nodes.get(0).interface_(1) + offset, nodes.get(0).transient_(1), 4);

        h1.h_2 scaleSequence = new h1.n_2();
        // The first step is 3/3 after a win and 0.5/3 otherwise, so 1.0 against about 0.167.
        scaleSequence.goto_(h1.a_2.case_((win ? 3f : 0.5f) * (1.0f / 3f)));
        scaleSequence.goto_(h1.a_2.else_(1.0f / 6f));
        scaleSequence.goto_(h1.a_2.case_(1.0f / 3f));

        for (int i = 1; i < nodes.if__2; i++) {
            // Each later node adds a 1/3 step toward that node plus a 1/6 step.
            scaleSequence.goto_(h1.a_2.super_(nodes.get(i).interface_(1) + offset, nodes.get(i).transient_(1), 4, 1.0f / 3f, d1.e_2.try_));
            scaleSequence.goto_(h1.a_2.case_(1.0f / 6f));
        }
        scaleSequence.goto_(h1.a_2.goto_(1.0f / 6f));
        if (win) {
            // Only a win gets this extra 1.6666667 step before the loop repeats.
            scaleSequence.goto_(h1.a_2.case_(1.6666667f));
        }

        // repeats forever after a win, otherwise runs once and then finishes
        h1.k_2 loop = new h1.k_2();
        loop.this_(scaleSequence);
        loop.break_(win ? -1 : 1);
        if (!win) {
            // Appended after the loop took scaleSequence, so it still runs at the end of the
            // single pass.
            scaleSequence.goto_(h1.a_2.public__2());
        }
        goto_(loop);
    }

    /**
     * Same single-element precondition as setPath. The sequence ends by returning to the first
     * node and waiting 4/6, then repeats forever.
     */
    public void setNodes(k1.b_2<LinerLevelActor> nodes) {
        this.nodes = nodes;
        s(nodes.get(0).interface_(1) + strictfp_() / 3f, nodes.get(0).transient_(1), 4);
        h1.h_2 scaleSequence = new h1.n_2();
        scaleSequence.goto_(h1.a_2.case_(1.0f / 3f));
        scaleSequence.goto_(h1.a_2.else_(1.0f / 6f));
        scaleSequence.goto_(h1.a_2.case_(1.0f / 3f));
        for (int i = 1; i < nodes.if__2; i++) {
            scaleSequence.goto_(h1.a_2.super_(nodes.get(i).interface_(1) + strictfp_() / 3f, nodes.get(i).transient_(1), 4, 1.0f / 3f, d1.e_2.case_));
            scaleSequence.goto_(h1.a_2.case_(1.0f / 6f));
        }
        scaleSequence.goto_(h1.a_2.goto_(1.0f / 6f));
        scaleSequence.goto_(h1.a_2.const_(nodes.get(0).interface_(1) + strictfp_() / 3f, nodes.get(0).transient_(1), 4));
        scaleSequence.goto_(h1.a_2.case_(4.0f / 6f));
        h1.k_2 loop = new h1.k_2();
        loop.this_(scaleSequence);
        loop.break_(-1);
        goto_(loop);
    }
}
