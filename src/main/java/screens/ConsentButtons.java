/*
 * Builds the consent and legal section of the menu as a vertical table of ConsentPanel rows over a
 * nine-patch frame image. One shared click listener forwards each row's click to the matching
 * MenuScreen handler. The constructor decides which optional rows exist from stored consent flags
 * and CmpManager, and counts the added rows in buttonCount. layout() then sizes the table from
 * that count and places the frame around it. getPrefHeight reads the table height that layout()
 * sets, so the group must be validated before its preferred height is used, as MenuScreen does.
 */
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

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public class ConsentButtons extends WidgetGroup {

    private Drawable createIconFrame() {
        return TextureFactory.createUniformFilter(context.assets.sectionDefaultNine, 120);
    }

    private final GameContext context;
    private final MenuScreen menuScreen;
    private final Table layout;
    /**
     * Number of rows added to the table, between three and five; layout() multiplies it by the
     * fixed row height.
     */
    private int buttonCount;
    private final ConsentPanel rateButton;
    private final ConsentPanel termsButton;
    private final ConsentPanel policyButton;
    /**
     * Stays null unless the consent preferences row is shown, and the listener's equals checks
     * simply never match it then.
     */
    private ConsentPanel backButton;
    private ConsentPanel settingsButton;
    /**
     * Background frame image, added before the table so it is drawn behind the rows.
     */
    private final Image titleLabel;

    /**
     * True only on iPhone or Android when a TCF consent record is stored and either CMP's TCF
     * dialog is enabled; on any other platform the consent preferences row is never shown.
     */
    private boolean needsTcfDialog() {
        if (GameContext.platform == GameContext.Platform.IPHONE) {
            return Prefs.getBoolean("IS_FLAG_EXIST_IABTCF_TCF_STRING") && (CmpManager.isFAdsTcfDialogEnabled() || CmpManager.isXcmpTcfDialogEnabled());
        } else if (GameContext.platform == GameContext.Platform.ANDROID) {
            return Prefs.sharedContains("IABTCF_TCString") && (CmpManager.isFAdsTcfDialogEnabled() || CmpManager.isXcmpTcfDialogEnabled());
        } else {
            return false;
        }
    }

    private boolean needsPrivacyPrompt() {
        return Prefs.getBoolean("need_privacy");
    }

    public ConsentButtons(GameContext context, MenuScreen menuScreen) {
        this.context = context;
        this.menuScreen = menuScreen;

        layout = new Table();
        layout.top();
        buttonCount = 0;

        titleLabel = new Image(createIconFrame());
        addActor(titleLabel);

        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
        style.font = context.getFont(FontWeight.REGULAR).regular34;
        style.fontColor = Colors.buttonTextColor;

        // The listener field is already set here because field initializers run before the
        // constructor body. The rate row passes compact false, so it has no chevron.
        rateButton = new ConsentPanel(context.assets, listener, TextHolder.rateTitle, style, false, true);

        termsButton = new ConsentPanel(context.assets, listener, TextHolder.termsLabel, style, true, true);

        // The policy row draws its top divider only when a consent preferences or privacy settings
        // row will sit above it, so the top row of the table never has one.
        policyButton = new ConsentPanel(context.assets, listener, TextHolder.policyLabel, style, true, needsTcfDialog() || needsPrivacyPrompt());

        // Rows are added top to bottom in this order: consent preferences, privacy settings,
        // policy, terms, rate.
        if (needsTcfDialog()) {
            backButton = new ConsentPanel(context.assets, listener, TextHolder.consentPreferences, style, true, false);
            layout.add(backButton).expandX().row();
            buttonCount++;
        } else {
            // Records which of the three conditions kept the consent preferences row hidden.
            GfxUtil.logTagged("CMP: ", "BtnConsentPreferences state: isDefDataContainsKey(KEY_IS_FLAG_EXIST_IABTCF_TCF_STRING): " + Prefs.sharedContains("IS_FLAG_EXIST_IABTCF_TCF_STRING") + ", getIsFAdsTCFDialogEnabled: " + CmpManager.isFAdsTcfDialogEnabled() + ", getIsXCMPTCFDialogEnabled: " + CmpManager.isXcmpTcfDialogEnabled());
        }

        if (needsPrivacyPrompt()) {
            settingsButton = new ConsentPanel(context.assets, listener, TextHolder.privacySettings, style, true, true);
            layout.add(settingsButton).expandX().row();
            buttonCount++;
        }
        layout.add(policyButton).expandX().row();
        buttonCount++;

        layout.add(termsButton).expandX().row();
        buttonCount++;

        layout.add(rateButton).expandX().row();

        buttonCount++;

        addActor(layout);
    }

    @Override
    public void layout() {
        super.layout();

        // Width and height come from one row's fixed preferred size. With all five rows the table
        // is 5 × 95 = 475 units high, and it is pinned 20 units above the group's bottom.
        float width = rateButton.getPrefWidth();
        float height = rateButton.getPrefHeight() * buttonCount;
        layout.setSize(width, height);
        layout.setPosition((getWidth() - width) / 2, 20);

        // The frame is 40 units wider than the design width and starts 60 units below the table.
        // With a 475-unit table it spans y = -40 to 595, which leaves 100 units above the top row.
        titleLabel.setSize(BaseScreen.DESIGN_WIDTH + 40, layout.getHeight() + 160);
        titleLabel.setPosition((getWidth() - BaseScreen.DESIGN_WIDTH - 40) / 2, layout.getY() - 60);
    }

    @Override
    public float getPrefHeight() {
        // Matches the frame's extra 160 units, so it returns just 160 until layout() has sized the
        // table.
        return layout.getHeight() +160;
    }

    /**
     * Shared by every row. The button fields are read only when an event arrives, so the rows
     * created after this initializer are still matched.
     */
    private final ClickListener listener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            // Identifies the row by the actor this listener is attached to.
            Button cp = (Button) event.getListenerActor();

            if (cp.equals(rateButton)) {
                menuScreen.onRateClick();
            } else if (cp.equals(termsButton)) {
                menuScreen.onTermsClick();
            } else if (cp.equals(policyButton)) {
                menuScreen.onPolicyClick();
            } else if (cp.equals(settingsButton)) {
                menuScreen.onSettingsClick();
            } else if (cp.equals(backButton)) {
                // The consent preferences row shows the platform privacy settings and then returns
                // to the previous screen.
                menuScreen.onExitClick();
            }
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int buttons) {
            super.touchUp(event, x, y, pointer, buttons);
            ((Button)(event.getListenerActor())).getColor().a = 1.0f;
        }

        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            ((ConsentPanel)(event.getListenerActor())).getColor().a = 0.6f;
            return super.touchDown(event, x, y, pointer, button);
        }
    };
}
