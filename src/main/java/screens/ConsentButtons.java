package screens;

import app.consent2.CmpManager;
import app.game.Colors;
import app.game2.GfxUtil;
import app.game2.Prefs;
import app.game2.TextureFactory;
import app.game3.TextHolder;
import app.fonts.FontWeight;
import app.screen.BaseScreen;
import com.garvatia.liner.GameContext;

import i1.e_2;
import i1.p_2;
import i1.q_2;
import i1.y_2;

import j1.c_2;

/**
 * The consent and legal group. Rows are added top to bottom: consent preferences (only if a TCF
 * dialog is needed), privacy settings (only if need_privacy is set), policy, terms, rate.
 */
public class ConsentButtons extends y_2 {

    private j1.d_2 createIconFrame() {
        return TextureFactory.createUniformFilter(context.assets.headerRegion, 120);
    }

    private final GameContext context;
    private final MenuScreen menuScreen;
    private final p_2 layout;
    private int buttonCount;
    private final ConsentPanel rateButton;
    private final ConsentPanel termsButton;
    private final ConsentPanel policyButton;
    private ConsentPanel backButton;
    private ConsentPanel settingsButton;
    private final e_2 titleLabel;

    /**
     * Each platform checks a different stored key. Other platforms never show the consent row.
     */
    private boolean needsTcfDialog() {
        if (GameContext.platform == GameContext.Platform.IPHONE) {
            return Prefs.getBoolean("IS_FLAG_EXIST_IABTCF_TCF_STRING") && (CmpManager.isFAdsTcfDialogEnabled() || CmpManager.isXCmpTcfDialogEnabled());
        } else if (GameContext.platform == GameContext.Platform.ANDROID) {
            return Prefs.sharedContains("IABTCF_TCString") && (CmpManager.isFAdsTcfDialogEnabled() || CmpManager.isXCmpTcfDialogEnabled());
        } else {
            return false;
        }
    }

    private boolean needsPrivacyPrompt() {
        return Prefs.getBoolean("need_privacy");
    }

    /**
     * The listener field is declared last, but field initializers run before the constructor body,
     * so it is already set when the panels below are built.
     */
    public ConsentButtons(GameContext context, MenuScreen menuScreen) {
        this.context = context;
        this.menuScreen = menuScreen;

        layout = new p_2();
        layout.k0();
        buttonCount = 0;

        titleLabel = new e_2(createIconFrame());
        I(titleLabel);

        q_2.a_2 style = new q_2.a_2();
        style.throw_ = context.getFonts(FontWeight.REGULAR).font;
        style.while_ = Colors.buttonTextColor;

        rateButton = new ConsentPanel(context.assets, listener, TextHolder.rateLabel, style, false, true);

        termsButton = new ConsentPanel(context.assets, listener, TextHolder.termsLabel, style, true, true);

        // Policy gets a divider only when a row is stacked above it.
        policyButton = new ConsentPanel(context.assets, listener, TextHolder.policyLabel, style, true, needsTcfDialog() || needsPrivacyPrompt());

        if (needsTcfDialog()) {
            backButton = new ConsentPanel(context.assets, listener, TextHolder.consentLabel, style, true, false);
            layout.f0(backButton).if__2().public__2();
            buttonCount++;
        } else {
            // Only logs. No row is added, so buttonCount stays lower and the group gets shorter.
            GfxUtil.logTagged("CMP: ", "BtnConsentPreferences state: isDefDataContainsKey(KEY_IS_FLAG_EXIST_IABTCF_TCF_STRING): " + Prefs.sharedContains("IS_FLAG_EXIST_IABTCF_TCF_STRING") + ", getIsFAdsTCFDialogEnabled: " + CmpManager.isFAdsTcfDialogEnabled() + ", getIsXCMPTCFDialogEnabled: " + CmpManager.isXCmpTcfDialogEnabled());
        }

        if (needsPrivacyPrompt()) {
            settingsButton = new ConsentPanel(context.assets, listener, TextHolder.privacySettingsLabel, style, true, true);
            layout.f0(settingsButton).if__2().public__2();
            buttonCount++;
        }
        layout.f0(policyButton).if__2().public__2();
        buttonCount++;

        layout.f0(termsButton).if__2().public__2();
        buttonCount++;

        layout.f0(rateButton).if__2().public__2();

        // buttonCount must equal the number of rows added to layout, because c0 sizes the layout
        // as rows times 95. For example, 3 rows give 285 and 5 rows give 475.
        buttonCount++;

        I(layout);
    }

    @Override
    public void c0() {
        super.c0();

        float width = rateButton.new_();
        float height = rateButton.for_() * buttonCount;
        layout.x(width, height);
        // Centred horizontally, 20 units up from the group's bottom.
        layout.r((strictfp_() - width) / 2, 20);

        // The title frame is 40 units wider than the design width and 160 units taller than the
        // rows, centred on the group.
        titleLabel.x(BaseScreen.DESIGN_WIDTH + 40, layout.static_() + 160);
        titleLabel.r((strictfp_() - BaseScreen.DESIGN_WIDTH - 40) / 2, layout.protected_() - 60);
    }

    @Override
    public float for_() {
        // Matches the title frame's height so the group reports enough room for it.
        return layout.static_() +160;
    }

    private final c_2 listener = new c_2() {
        @Override
        public void class_(g1.f_2 event, float x, float y) {
            i1.a_2 cp = (i1.a_2) event.if__2();

            // Rows that were never created are null. equals(null) is false, so those branches
            // never fire.
            if (cp.equals(rateButton)) {
                menuScreen.onRateClick();
            } else if (cp.equals(termsButton)) {
                menuScreen.onTermsClick();
            } else if (cp.equals(policyButton)) {
                menuScreen.onPolicyClick();
            } else if (cp.equals(settingsButton)) {
                menuScreen.onSettingsClick();
            } else if (cp.equals(backButton)) {
                menuScreen.onExitClick();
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
