package app.board;

import app.game2.Config;

public class MenuPanel extends i1.p_2 {

    private final q0.l_2 model;
    private final j1.i_2 modelView;
    private final p0.b_2 normalColor = p0.b_2.try_.try_();
    private final p0.b_2 highlightColor;
    private final i1.e_2 secondaryView;

    public MenuPanel(q0.l_2 modelVertex, q0.l_2 newPieceModel, int totalSides) {
        float shadeAlpha = Config.shadeAlpha;
        // shadeAlpha fills the first three components and the fourth is fixed at 1.
        highlightColor = new p0.b_2(shadeAlpha, shadeAlpha, shadeAlpha, 1f);
        this.model = new q0.l_2(modelVertex);
        modelView = new j1.i_2(this.model);
        G0(modelView);
        secondaryView = new i1.e_2(new j1.i_2(new q0.l_2(newPieceModel)));
        f0(secondaryView).if__2().switch_(totalSides);
        z(g1.i_2.enabled);
        // darken the background while pressed
        this_(new j1.c_2() {
            @Override
            public void catch_(g1.f_2 e, float x, float y, int pointer, int button) {
                model.strictfp_(normalColor);
            }

            @Override
            public void for_(g1.f_2 e, float x, float y, int pointer, g1.b_2 item) {
                model.strictfp_(normalColor);
            }

            @Override
            public boolean this_(g1.f_2 e, float x, float y, int pointer, int button) {
                // Returning true accepts the press.
                model.strictfp_(highlightColor);
                return true;
            }
        });
    }

    /**
     * Each call adds another listener. Earlier ones stay, so calling twice runs both. A null
     * onPlay is ignored on click.
     */
    public void setOnPlay(Runnable onPlay) {
        this_(new j1.c_2() {
            @Override
            public void class_(g1.f_2 event, float x, float y) {
                if (onPlay != null) onPlay.run();
            }
        });
    }


}
