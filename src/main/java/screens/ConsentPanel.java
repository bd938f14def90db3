package screens;

import app.game.Colors;
import app.game2.GfxUtil;
import app.game2.Vector2;
import app.screen.BaseScreen;
import com.garvatia.liner.GameScreenAssets;
import i1.h_2;
import i1.q_2;
import j1.i_2;
import p0.b_2;
import graphics.o_2;

/**
 * One tappable row, 95 units tall and 100 units narrower than the design width. It can draw a
 * divider strip and, when compact, a chevron icon.
 */
public class ConsentPanel extends i1.a_2 {
    private final GameScreenAssets game;

    private final boolean compact;
    private boolean withExtra;
    private i_2 dev;
    private Vector2 size;
    private final h_2 textView;

    public h_2 getTextView() {
        return textView;
    }

    public ConsentPanel(final GameScreenAssets game, g1.d_2 listener, String text, q_2.a_2 style, boolean compact, boolean withExtra) {
        super(style);
        this.game = game;
        this.compact = compact;
        this.withExtra = withExtra;
        this.dev = game.chevronRight;
        // The chevron is drawn at half its region's size; the draw code below reuses size.
        size = new Vector2(dev.while_().default_() * 0.5f, dev.while_().native__2() * 0.5f);

        D0(size.x * 2.0f);

        textView = new h_2(text, new h_2.a_2(style.throw_, style.while_));
        textView.P(8);
        textView.s(w0(), for_() * 0.5f, 8);
        textView.p(1);
        I(textView);

        c0();
        o(strictfp_() / 2.0f, static_() / 2.0f);
        Z(true);
        // The listener is attached last, after the text and the row's own sizing are in place.
        this_(listener);
    }

    @Override
    public float for_() {
        return 95.0f;
    }

    @Override
    public float new_() {
        return BaseScreen.DESIGN_WIDTH - 100.0f;
    }

    @Override
    public void super_(q0.a_2 batch, float parentAlpha) {
        // Saved here and restored before the children draw, so the background and divider tints
        // don't carry into the label.
        float colorc = batch.continue_();

        //Draw Background
        o_2 tex = GfxUtil.getSharedTexture();

        b_2 cold = b_2.try_;
        batch.transient_(cold);
        batch.default_(tex, volatile_(), protected_(), throws_(), default_(), strictfp_(), static_(), package__2(), private__2(), finally_());

        b_2 internal = public__2();
        batch.transient_(cold);
        batch.goto_(GfxUtil.getSharedTexture(), volatile_(), protected_(), strictfp_(), static_());
        batch.transient_(internal);

        // Draws a 2-unit divider strip in dividerColor on rows built with withExtra.
        if (withExtra) {
            o_2 tex_ = GfxUtil.getSharedTexture();
            batch.transient_(Colors.dividerColor);
            batch.default_(tex_, volatile_() + w0(), protected_() + static_() - 2.0f, throws_(), default_(), strictfp_() - w0(), 2.0f, package__2(), private__2(), finally_());
        }

        batch.else_(colorc);
        super.super_(batch, parentAlpha);

        // Drawn after super.super_ so the chevron sits on top of the text. It is placed three
        // icon-widths left of the anchor and centred vertically on it.
        if (compact) {
            batch.default_(new o_2(dev.while_()), interface_(16) - size.x*3, transient_(1) - size.y/2, throws_(), default_(), size.x, size.y, package__2(), private__2(), finally_());
        }
    }
}
