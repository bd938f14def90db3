package app.board;

import app.fonts.FontWeight;
import app.game.Colors;
import app.game2.LocaleCheck;
import com.garvatia.liner.GameContext;

public class TitleLabel extends i1.p_2 {
    private final i1.e_2 background;
    private final i1.h_2 label;

    public TitleLabel(final GameContext context, q0.l_2 buttonModel, String labelPath, int width) {
        background = new i1.e_2(buttonModel);
        label = new i1.h_2(labelPath, new i1.h_2.a_2(context.getFont(FontWeight.BOLD).font, Colors.secondaryPalette));
        label.V(true);
        label.P(8);
        // Cell values are tied to buttonModel at 0.75: a default_ of 200 gives 150.
        i0(8).A0(6);
        p0().const_(2).if__2();
        f0(background).package__2(buttonModel.default_() * 0.75f).this_(buttonModel.native__2() * 0.75f).catch_();
        // CJK locales pass 200 instead of 400.
        label.B(LocaleCheck.isCjk() ? 200 : 400);
        f0(label).package__2(label.strictfp_()).catch_();
    }
}
