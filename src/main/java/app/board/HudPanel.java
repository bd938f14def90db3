package app.board;

import com.garvatia.liner.GameContext;
import app.board.GameScreen;

/**
 * Draws vertex across its whole bounds first, then lets the inherited super_ draw over it.
 */
public class HudPanel extends i1.y_2 {
    private GameContext context;
    private q0.l_2 vertex;

    public HudPanel(GameContext context) {
        this.context = context;
        vertex = context.game.vertex;
        // The first value is capped at DESIGN_WIDTH, so a view of 1200 with a design width of 720
        // still passes 720.
        x(Math.min(GameScreen.DESIGN_WIDTH, GameContext.viewWidth), GameContext.viewHeight);
        s(GameScreen.DESIGN_WIDTH / 2.0F, GameScreen.DESIGN_HEIGHT - GameContext.topInset, 2);
        // the style object is built here but not kept
        new i1.a_2.b_2().do__2 = new j1.i_2(this.context.game.buttonRegion);
    }

    @Override
    public void super_(q0.a_2 batch, float parentAlpha) {
        // Runs before super.super_, so vertex always sits beneath whatever the parent draws.
        batch.default_(vertex,
                volatile_(), protected_(),
                throws_(), default_(),
                strictfp_(), static_(),
                package__2(), private__2(),
                finally_());
        super.super_(batch, parentAlpha);
    }
}
