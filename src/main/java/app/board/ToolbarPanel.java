package app.board;

import app.game3.TextHolder;
import app.game2.TextureFactory;
import com.garvatia.liner.GameContext;

public class ToolbarPanel extends g1.e_2 {
    private final i1.e_2 slider;
    private final i1.h_2 stepper;

    public ToolbarPanel(GameContext context) {
        p0.m_2 region = context.game.panelTexture;
        slider = new i1.e_2(TextureFactory.createPairFilter(region, 32, 30));
        I(slider);

        i1.h_2.a_2 smallStyle = new i1.h_2.a_2(context.game.screenLoader.fontRef, p0.b_2.try_);
        stepper = new i1.h_2(TextHolder.hardLevelLabel, smallStyle);
        stepper.P(1);
        I(stepper);

        layoutParts();
    }

    public void layoutParts() {
        float stepW = stepper.new_();
        float stepH = stepper.for_();
        // 20 and 10 are added on each side: a stepper 100 wide makes the slider 140 and puts the
        // stepper 20 in.
        slider.x(stepW + 40, stepH + 20);
        stepper.r(slider.volatile_() + 20, slider.protected_() + 10);

        // Sizes only follow the stepper's current text when this is called again.
        x(slider.strictfp_(), slider.static_());
    }
}
