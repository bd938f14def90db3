/*
 * Builds the menu's support section in the same form as the consent section: ConsentPanel rows in
 * a top-aligned table over a nine-patch frame. A shared listener routes clicks to MenuScreen or
 * toggles sound itself. The contact row is always present. Restore purchases is added only on
 * iPhone, and the sound toggle only off iPhone when a switcher label exists, so the table holds
 * one or two rows. layout() sizes the table from buttonCount and getPrefHeight reads that size, so
 * validation must come before the preferred height is used.
 */
package screens;

import app.fonts.FontWeight;
import app.game.Colors;
import app.game2.Prefs;
import app.game2.TextureFactory;
import app.game3.TextHolder;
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

public class PrivacyButtons extends WidgetGroup {
    private final GameContext context;
    private final MenuScreen menuScreen;
    private final Table layout;
    private int buttonCount;
    private final ConsentPanel contactButton;
    private final ConsentPanel restoreButton;
    /**
     * Null on iPhone or when no switcher label is available.
     */
    private ConsentPanel soundButton;
    /**
     * Cached platform check used by the constructor's sound-row conditions.
     */
    private final boolean isIphone;

    private Drawable createIconFrame() {
        return TextureFactory.createUniformFilter(context.assets.sectionDefaultNine, 120);
    }

    private final Image titleLabel;

    public PrivacyButtons(GameContext context, MenuScreen menuScreen) {
        this.context = context;
        this.menuScreen = menuScreen;

        layout = new Table();
        layout.top();
        buttonCount = 0;

        isIphone = GameContext.platform == GameContext.Platform.IPHONE;

        titleLabel = new Image(createIconFrame());
        addActor(titleLabel);

        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
        style.font = context.getFont(FontWeight.REGULAR).regular34;
        style.fontColor = Colors.buttonTextColor;

        // The switcher label must contain a '/': the part before it is shown while sound is on and
        // the part after it while sound is off. For example, 'On/Off' appends 'On' to the sound
        // label when sound is on.
        if (!isIphone && TextHolder.switcherLabel != null && !TextHolder.switcherLabel.isEmpty()) {
            String text = TextHolder.soundLabel + " " + TextHolder.switcherLabel.split("/")[Prefs.isSoundOn() ? 0 : 1];
            soundButton = new ConsentPanel(context.assets, listener, text, style, false, true);
            soundButton.addListener(listener);
        }

        // Contact is the top row, so it has no divider but does show a chevron; the other rows
        // draw dividers and no chevron.
        contactButton = new ConsentPanel(context.assets, listener, TextHolder.contactUs, style, true, false);

        // Created on every platform but added to the table only on iPhone.
        restoreButton = new ConsentPanel(context.assets, listener, TextHolder.restorePurchases, style, false, true);

        layout.add(contactButton).expandX().row();
        buttonCount++;

        if (GameContext.platform == GameContext.Platform.IPHONE) {
            layout.add(restoreButton).expandX().row();
            buttonCount++;
        }

        if (!isIphone && soundButton != null) {
            layout.add(soundButton).expandX().row();
            buttonCount++;
        }

        addActor(layout);
    }

    @Override
    public void layout() {
        super.layout();
        float width = contactButton.getPrefWidth();
        // One row gives a 95-unit table and a 255-unit preferred height; two rows give 190 and
        // 350.
        float height = contactButton.getPrefHeight() * buttonCount;
        layout.setSize(width, height);
        layout.setPosition((getWidth() - width) / 2, 20);

        // The frame is 40 units wider than the design width and extends 60 units below and 100
        // units above the table.
        titleLabel.setSize(BaseScreen.DESIGN_WIDTH + 40, layout.getHeight() + 160);
        titleLabel.setPosition((getWidth() - BaseScreen.DESIGN_WIDTH - 40) / 2, layout.getY() - 60);
    }

    @Override
    public float getPrefHeight() {
        // Returns 160 until layout() has run.
        return layout.getHeight() +160;
    }

    /**
     * The button fields are read only inside the callbacks, so the null soundButton on iPhone
     * never matches a click.
     */
    private final ClickListener listener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            Button cp = (Button) event.getListenerActor();
            if(cp.equals(restoreButton)) {
                menuScreen.onRestoreClick();
            } else if(cp.equals(contactButton)) {
                menuScreen.onContactClick();
            } else if(cp.equals(soundButton)){
                // Toggles the stored sound state and then reads it back, so the tracked event and
                // the new label both reflect the new value.
                Prefs.setSound(!Prefs.isSoundOn());
                context.eventSender.trackEvent("switched_sound_to_" + Prefs.isSoundOn());
                soundButton.getTextView().setText(TextHolder.soundLabel + " "
                        + TextHolder.switcherLabel.split("/")
                        [Prefs.isSoundOn() ? 0 : 1]);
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
