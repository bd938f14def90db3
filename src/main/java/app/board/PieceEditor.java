package app.board;

import com.garvatia.liner.GameContext;

public class PieceEditor extends PieceView {
    public PieceEditor(final GameContext context, q0.l_2 model, p0.b_2 color, i1.a_2.b_2 style, q0.l_2 buttonModel, float ratio) {
        super(model, color, style);
        x(model.default_(), model.native__2());
        j(volatile_(), protected_(), strictfp_(), static_());

        // centered icon, scaled by ratio
        g1.b_2 actor = new i1.e_2(new j1.i_2(buttonModel));
        actor.z(g1.i_2.disabled);
        // Icon size is the piece size times ratio: 100 at 0.65 gives 65, placed at (100 - 65) / 2
        // = 17.5 to center it.
        float width = strictfp_() * ratio;
        float height = static_() * ratio;
        actor.x(width, height);
        actor.r((strictfp_() - width) / 2f, (static_() - height) / 2f);
        I(actor);
    }

    /**
     * Uses p0.b_2.try_ as the color and 0.65 as the icon ratio.
     */
    public static PieceEditor create(GameContext game, q0.l_2 model, q0.l_2 current) {
        i1.a_2.b_2 style = new i1.a_2.b_2();
        return new PieceEditor(game, model, p0.b_2.try_, style, current, 0.65f);
    }

    @Override
    public float for_() {
        return static_();
    }

    @Override
    public float new_() {
        return strictfp_();
    }
}
