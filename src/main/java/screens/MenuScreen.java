package screens;

import app.debug.DebugScreen;
import app.game.Colors;
import app.game2.Logger2;
import app.game2.Prefs;
import app.game3.Constants;
import app.game3.TextHolder;
import app.screen.BaseScreen;
import c1.r_2;
import com.garvatia.liner.GameContext;
import i0.h_2;

import i1.e_2;

import k1.b_2;

public class MenuScreen extends BaseScreen {
    private PrivacyButtons privacyButtons;
    private e_2 backButton;
    private ConsentButtons consentButtons;

    /**
     * Holds the latest taps for the hidden debug gesture and is compared against debugPattern slot
     * by slot.
     */
    private final b_2<Boolean> recentTaps = new b_2<Boolean>(false, 8);
    // Tap sequence that opens the debug screen
    private final boolean[] debugPattern = {true, false, true, false, true, true, false, false};
    private DebugTriggerScreen debugPanel;
    private final r_2 shapes;

    public MenuScreen(GameContext game) {
        super(game);
        this.previousScreen = game.getPreviousScreen();

        shapes = new r_2();
        shapes.synchronized_(true);

        consentButtons = new ConsentButtons(game, this);
        privacyButtons = new PrivacyButtons(game, this);

        // Both groups are prepared before their heights are read for sizing below.
        consentButtons.d0();
        privacyButtons.d0();

        debugPanel = new DebugTriggerScreen(game, this);
        stage.a(debugPanel);
        debugPanel.x(BaseScreen.DESIGN_WIDTH, 300);

        addBackButton();

        consentButtons.x(BaseScreen.DESIGN_WIDTH, consentButtons.for_());
        // The groups are stacked above the debug panel. The privacy group starts 50 units below
        // the top of the consent group, so the two overlap by 50.
        consentButtons.r(0, debugPanel.static_());
        stage.a(consentButtons);

        privacyButtons.x(BaseScreen.DESIGN_WIDTH, privacyButtons.for_());
        privacyButtons.r(0, debugPanel.static_() + consentButtons.static_() - 50);
        stage.a(privacyButtons);

        // Start with an empty tap history each time the menu opens.
        recentTaps.clear();
    }

    private g1.d_2 createDebugTapListener(final boolean isActionButton) {
        return new j1.c_2() {
            private boolean matchesDebugPattern() {
                for (int i = 0; i < 8; i++) {
                    if (recentTaps.get(i) != debugPattern[i]) {
                        return false;
                    }
                }
                return true;
            }

            @Override
            public void class_(g1.f_2 event, float x, float y) {
                super.class_(event, x, y);
                // With debug already enabled, any tap opens the debug screen directly.
                if (GameContext.debugEnabled) {
                    switchTo(new DebugScreen(game));
                } else {
                    recentTaps.do__2(isActionButton);
                    // After eight recorded taps the history is compared and then cleared, whether
                    // or not it matched, so a failed attempt starts again from zero.
                    if (recentTaps.if__2 >= 8) {
                        if (matchesDebugPattern()) {
                            Logger2.logDebug("Debug Pattern matched! Opening DebugScreen.");
                            switchTo(new DebugScreen(game));
                        }
                        recentTaps.clear();
                    }
                }
            }
        };
    }

    private void addBackButton() {
        backButton = createBackButton(true);
        stage.a(backButton);
    }

    private e_2 createBackButton(boolean isActionButton) {
        e_2 back = new e_2(game.assets.cornerIcon);

        back.l(Colors.iconTint);

        back.x(120, 120);

        // The action variant sits 300 units in from the right edge and the other 120. Both sit 180
        // units below the debug panel's height.
        int offset = isActionButton ? 300 : 120;
        back.r(BaseScreen.DESIGN_WIDTH - offset, debugPanel.static_() - 120 * 1.5f);

        back.this_(createDebugTapListener(isActionButton));
        return back;
    }

    public void onPolicyClick() {
        game.eventSender.logEvent(getScreenType().name() + "_btn_policy");
        game.eventSender.openUri(GameContext.privacyPolicyUrl);
    }

    public void onRateClick() {
        game.eventSender.logEvent(getScreenType().name() + "_btn_rate");
        if (GameContext.platform == GameContext.Platform.ANDROID) {
            // Android first tries the in-app review and falls back to the store URL if that
            // request returns false. Other platforms do nothing.
            if (!game.eventSender.requestReview()) {
                game.eventSender.openUri(GameContext.rateUrl);
            }
        } else if (GameContext.platform == GameContext.Platform.IPHONE) {
            game.eventSender.openUri(GameContext.rateUrl);
        }
    }

    public void onRestoreClick() {
        game.eventSender.logEvent(getScreenType().name() + "_btn_restore");
        game.billing.restorePurchases();
    }

    public void onTermsClick() {
        game.eventSender.logEvent(getScreenType().name() + "_btn_terms");
        game.eventSender.openUri(GameContext.termsUrl);
    }

    @Override
    public void render(float delta) {
        h_2.else_.glClearColor(Colors.backgroundColor.do__2, Colors.backgroundColor.if__2, Colors.backgroundColor.for_, 1);

        h_2.else_.glClear(16384);

        camera.for_();

        batch.implements_(camera.case_);

        stage.instanceof_(delta);

        shapes.implements_(camera.case_);
        h_2.else_.glEnable(3042);

        shapes.this_(r_2.a_2.Filled);
        shapes.end();

        h_2.else_.glDisable(3042);

        stage.j();
    }

    public void onContactClick() {
        game.eventSender.logEvent(getScreenType().name() + "_btn_contact");
        game.eventSender.sendEmail(GameContext.supportEmail, TextHolder.messageCaption, TextHolder.messageBody);
    }

    public void onBackClick() {
        game.eventSender.logEvent(getScreenType().name() + "_btn_back");
        // onLeave runs before switching away. isBackAllowed is called only for its switch to
        // previousScreen, and its result is ignored.
        onLeave();
        isBackAllowed();
    }

    @Override
    public boolean isBackAllowed() {
        // Always switches to previousScreen itself and returns false.
        switchTo(previousScreen);
        return false;
    }

    public void onSettingsClick() {
        game.eventSender.logEvent("btn_policy_settings");
        // The user id and bundle key are appended as plain query parameters.
        game.eventSender.openWebPage(GameContext.privacySettingsUrl + "?user_id=" + Prefs.getString("guid") + "&package_name=" + Constants.bundleIdKey);
    }

    @Override
    public ScreenType getScreenType() {
        return ScreenType.MENU_SCREEN;
    }

    public void onExitClick() {
        // Opens the consent preferences and then leaves this screen straight away.
        game.eventSender.showConsentPreferences();
        isBackAllowed();
    }
}
