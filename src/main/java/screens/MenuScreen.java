/*
 * Menu screen that stacks the DebugTriggerScreen strip, the consent section and the privacy
 * section on the stage from y = 0 upward. It also implements the click handlers those sections
 * call, each of which records an analytics event and then opens a URL, the review flow, an email
 * or another platform action. The screen that was current at construction is remembered, and back
 * returns there. A tap listener on the back icon counts taps toward a stored sequence that opens
 * the debug screen, or opens it on the first tap when debug mode is on.
 */
package screens;

import app.debug.DebugScreen;
import app.game.Colors;
import app.game2.Logger2;
import app.game2.Prefs;
import app.game3.Constants;
import app.game3.TextHolder;
import app.screen.BaseScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.graphics.GL20;
import com.garvatia.liner.GameContext;

public class MenuScreen extends BaseScreen {
    private PrivacyButtons privacyButtons;
    private Image backButton;
    private ConsentButtons consentButtons;

    /**
     * Recent debug-sequence taps, true for taps from the action back icon; compared with
     * debugPattern once eight are stored, then cleared.
     */
    private final Array<Boolean> recentTaps = new Array<Boolean>(false, 8);
    // Tap sequence that opens the debug screen
    private final boolean[] debugPattern = {true, false, true, false, true, true, false, false};
    private DebugTriggerScreen debugPanel;
    private final ShapeRenderer shapes;

    public MenuScreen(GameContext game) {
        super(game);
        // Captured at construction; isBackAllowed switches back to this screen.
        this.previousScreen = game.getCurrentScreen();

        shapes = new ShapeRenderer();
        shapes.setAutoShapeType(true);

        consentButtons = new ConsentButtons(game, this);
        privacyButtons = new PrivacyButtons(game, this);

        // validate runs each group's layout() so that getPrefHeight below includes its table
        // height; without it both would report only the 160-unit frame margin.
        consentButtons.validate();
        privacyButtons.validate();

        debugPanel = new DebugTriggerScreen(game, this);
        // Stage order sets draw order: the strip first, then the back icon, the consent section
        // and the privacy section on top.
        stage.addActor(debugPanel);
        debugPanel.setSize(BaseScreen.DESIGN_WIDTH, 300);

        // Must follow the strip's setSize, because the icon's y position is derived from the strip
        // height.
        addBackButton();

        consentButtons.setSize(BaseScreen.DESIGN_WIDTH, consentButtons.getPrefHeight());
        consentButtons.setPosition(0, debugPanel.getHeight());
        stage.addActor(consentButtons);

        privacyButtons.setSize(BaseScreen.DESIGN_WIDTH, privacyButtons.getPrefHeight());
        // The privacy section overlaps the consent section by 50 units. For example, a three-row
        // consent section is 3 × 95 + 160 = 445 high, so it spans y = 300 to 745 and the privacy
        // section starts at 695.
        privacyButtons.setPosition(0, debugPanel.getHeight() + consentButtons.getHeight() - 50);
        stage.addActor(privacyButtons);

        recentTaps.clear();
    }

    private EventListener createDebugTapListener(final boolean isActionButton) {
        return new ClickListener() {
            private boolean matchesDebugPattern() {
                for (int i = 0; i < 8; i++) {
                    if (recentTaps.get(i) != debugPattern[i]) {
                        return false;
                    }
                }
                return true;
            }

            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // In debug mode any tap opens the debug screen immediately and no taps are
                // recorded.
                if (GameContext.debugEnabled) {
                    switchTo(new DebugScreen(game));
                } else {
                    recentTaps.add(isActionButton);
                    // Eight taps make one attempt. The list is cleared whether or not it matched,
                    // so a wrong tap means starting a new sequence of eight.
                    if (recentTaps.size >= 8) {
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
        stage.addActor(backButton);
    }

    private Image createBackButton(boolean isActionButton) {
        Image back = new Image(game.assets.backButton);

        back.setColor(Colors.iconTint);

        back.setSize(120, 120);

        // The action icon sits 300 units from the right edge and others 120. With the 300-unit
        // strip, y = 300 − 180 = 120.
        int offset = isActionButton ? 300 : 120;
        back.setPosition(BaseScreen.DESIGN_WIDTH - offset, debugPanel.getHeight() - 120 * 1.5f);

        // The icon's only listener feeds the debug tap sequence; it does not navigate back.
        back.addListener(createDebugTapListener(isActionButton));
        return back;
    }

    public void onPolicyClick() {
        game.eventSender.trackEvent(getScreenType().name() + "_btn_policy");
        game.eventSender.openUri(GameContext.privacyPolicyUrl);
    }

    public void onRateClick() {
        game.eventSender.trackEvent(getScreenType().name() + "_btn_rate");
        // On Android the in-app review is tried first, and the store page opens only when that
        // call returns false. On iPhone the store page opens directly, and other platforms only
        // record the event.
        if (GameContext.platform == GameContext.Platform.ANDROID) {
            if (!game.eventSender.requestInAppReview()) {
                game.eventSender.openUri(GameContext.storeUrl);
            }
        } else if (GameContext.platform == GameContext.Platform.IPHONE) {
            game.eventSender.openUri(GameContext.storeUrl);
        }
    }

    public void onRestoreClick() {
        game.eventSender.trackEvent(getScreenType().name() + "_btn_restore");
        game.purchaseControl.restorePurchases();
    }

    public void onTermsClick() {
        game.eventSender.trackEvent(getScreenType().name() + "_btn_terms");
        game.eventSender.openUri(GameContext.termsOfUseUrl);
    }

    @Override
    public void render(float delta) {
        // Alpha is fixed at 1 so the cleared background is opaque whatever the stored color's
        // alpha is.
        Gdx.gl.glClearColor(Colors.backgroundColor.r, Colors.backgroundColor.g, Colors.backgroundColor.b, 1);

        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        camera.update();

        batch.setProjectionMatrix(camera.combined);

        // The stage acts before it draws, so action and layout changes appear in the same frame.
        stage.act(delta);

        shapes.setProjectionMatrix(camera.combined);
        Gdx.gl.glEnable(3042);

        shapes.begin(ShapeRenderer.ShapeType.Filled);
        shapes.end();

        Gdx.gl.glDisable(3042);

        stage.draw();
    }

    public void onContactClick() {
        game.eventSender.trackEvent(getScreenType().name() + "_btn_contact");
        game.eventSender.sendEmail(GameContext.supportEmail, TextHolder.messageCaption, TextHolder.messageBody);
    }

    public void onBackClick() {
        game.eventSender.trackEvent(getScreenType().name() + "_btn_back");
        // hide runs before switching away. isBackAllowed is called only for its switch to
        // previousScreen, and its result is ignored.
        hide();
        isBackAllowed();
    }

    @Override
    public boolean isBackAllowed() {
        // Performs the navigation itself and reports false.
        switchTo(previousScreen);
        return false;
    }

    public void onSettingsClick() {
        game.eventSender.trackEvent("btn_policy_settings");
        // The query string is built by plain concatenation from the stored guid and the bundle id.
        game.eventSender.openPrivacySettings(GameContext.privacySettingsUrl + "?user_id=" + Prefs.getString("guid") + "&package_name=" + Constants.bundleIdKey);
    }

    @Override
    public ScreenType getScreenType() {
        return ScreenType.MENU_SCREEN;
    }

    public void onExitClick() {
        // Used by the consent preferences row: it shows the platform privacy settings, then leaves
        // this screen.
        game.eventSender.showPrivacySettings();
        isBackAllowed();
    }

    @Override
    public void dispose() {
        super.dispose();
        // The shape renderer is created by this screen, so it is released here after the base
        // cleanup.
        shapes.dispose();
    }
}
