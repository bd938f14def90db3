package screens;

import app.fonts.FontWeight;
import app.game.Colors;
import app.game2.Prefs;
import app.game2.TextureFactory;
import app.game3.TextHolder;
import app.screen.BaseScreen;
import com.garvatia.liner.GameContext;

import i1.e_2;
import i1.p_2;
import i1.y_2;

/**
 * The contact and platform-specific group: contact always, restore purchases only on iPhone, the
 * sound toggle only elsewhere.
 */
public class PrivacyButtons extends y_2 {
    private final GameContext context;
    private final MenuScreen menuScreen;
    private final p_2 layout;
    private int buttonCount;
    private final ConsentPanel contactButton;
    private final ConsentPanel restoreButton;
    private ConsentPanel soundButton;
    private final boolean isIphone;

    private j1.d_2 createIconFrame() {
        return TextureFactory.createUniformFilter(context.assets.headerRegion, 120);
    }

    private final e_2 titleLabel;

    public PrivacyButtons(GameContext context, MenuScreen menuScreen) {
        this.context = context;
        this.menuScreen = menuScreen;

        layout = new p_2();
        layout.k0();
        buttonCount = 0;

        isIphone = GameContext.platform == GameContext.Platform.IPHONE;

        titleLabel = new e_2(createIconFrame());
        I(titleLabel);

        i1.q_2.a_2 style = new i1.q_2.a_2();
        style.throw_ = context.getFonts(FontWeight.REGULAR).font;
        style.while_ = Colors.buttonTextColor;

        // switcherLabel holds two texts separated by "/". Index 0 is shown while sound is on and 1
        // while it is off, so both parts must be present. For example, "A/B" with sound off shows
        // "<soundLabel> B".
        if (!isIphone && TextHolder.switcherLabel != null && !TextHolder.switcherLabel.isEmpty()) {
            String text = TextHolder.soundLabel + " " + TextHolder.switcherLabel.split("/")[Prefs.isSoundOn() ? 0 : 1];
            soundButton = new ConsentPanel(context.assets, listener, text, style, false, true);
            soundButton.this_(listener);
        }

        contactButton = new ConsentPanel(context.assets, listener, TextHolder.contactLabel, style, true, false);

        restoreButton = new ConsentPanel(context.assets, listener, TextHolder.restoreLabel, style, false, true);

        layout.f0(contactButton).if__2().public__2();
        buttonCount++;

        // This is the same test as isIphone, so restore and sound are never both added.
        if (GameContext.platform == GameContext.Platform.IPHONE) {
            layout.f0(restoreButton).if__2().public__2();
            buttonCount++;
        }

        if (!isIphone) {
            layout.f0(soundButton).if__2().public__2();
            // Every row added must be counted. The height is buttonCount times 95, e.g. 2 rows
            // give 190.
            buttonCount++;
        }

        I(layout);
    }

    @Override
    public void c0() {
        super.c0();
        float width = contactButton.new_();
        float height = contactButton.for_() * buttonCount;
        layout.x(width, height);
        layout.r((strictfp_() - width) / 2, 20);

        titleLabel.x(BaseScreen.DESIGN_WIDTH + 40, layout.static_() + 160);
        titleLabel.r((strictfp_() - BaseScreen.DESIGN_WIDTH - 40) / 2, layout.protected_() - 60);
    }

    @Override
    public float for_() {
        return layout.static_() +160;
    }

    private final j1.c_2 listener = new j1.c_2() {
        @Override
        public void class_(g1.f_2 event, float x, float y) {
            i1.a_2 cp = (i1.a_2) event.if__2();
            if(cp.equals(restoreButton)) {
                menuScreen.onRestoreClick();
            } else if(cp.equals(contactButton)) {
                menuScreen.onContactClick();
            } else if(cp.equals(soundButton)){
                // The preference is flipped first, so the logged event and the new label both
                // reflect the new state.
                Prefs.setSoundOn(!Prefs.isSoundOn());
                context.eventSender.logEvent("switched_sound_to_" + Prefs.isSoundOn());
                soundButton.getTextView().U(TextHolder.soundLabel + " "
                        + TextHolder.switcherLabel.split("/")
                        [Prefs.isSoundOn() ? 0 : 1]);
            }
        }

        @Override
        public void catch_(g1.f_2 event, float x, float y, int pointer, int buttons) {
            super.catch_(event, x, y, pointer, buttons);
            ((i1.a_2)(event.if__2())).public__2().new_ = 1.0f;
        }

        @Override
        public boolean this_(g1.f_2 event, float x, float y, int pointer, int button) {
            ((ConsentPanel)(event.if__2())).public__2().new_ = 0.6f;
            return super.this_(event, x, y, pointer, button);
        }
    };
}
