/*
 * Shows a consent panel with welcome text, links to the terms, privacy policy and partner pages,
 * and an accept button, then runs the caller's callback once the user accepts. The constructor
 * calls buildStage to create and style every actor, then layoutStage to stack them inside a panel
 * sized to the loading image and scale that panel to 85% of the design area. layoutButtons runs
 * last because it reads the packed label positions to set the y values that the link labels'
 * underline drawing uses. Accepting writes three preferences, notifies the event sender, sends a
 * delayed tracking event from a separate thread and posts the callback to the render thread. When
 * the CMP dialog flag is on, the button uses a FreeType font made here, which dispose releases.
 */
package app.screen;

import app.consent2.CmpManager;

import app.game.Colors;

import app.game2.GfxUtil;
import app.game2.LocaleCheck;
import app.game2.Prefs;

import app.game3.Constants;
import app.game3.TextHolder;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator.FreeTypeFontParameter;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.graphics.GL20;

import com.garvatia.liner.GameContext;

public class ConsentScreen extends BaseScreen {

    /**
     * Link colour, shared by the link labels' text and the underlines drawn beneath them.
     */
    private static final Color tint = new Color(711756799);
    /**
     * Its projection is refreshed every frame in render, and it is released in dispose.
     */
    private final ShapeRenderer canvas = new ShapeRenderer();
    /**
     * Kept only so dispose can free it; it stays null when the CMP flag is off or font generation
     * failed.
     */
    private BitmapFont generatedFont;
    /**
     * Posted to the render thread on the first accepted click.
     */
    private final Runnable onAccepted;
    /**
     * Panel whose preferred size is the loading image's region size; it stretches that image over
     * its own bounds and then draws its children on top.
     */
    private final class ContentPanel extends Table {
        @Override
        public float getPrefHeight() {
            return ConsentScreen.this.game.assets.loadingImage.getRegionHeight();
        }
        @Override
        public float getPrefWidth() {
            return ConsentScreen.this.game.assets.loadingImage.getRegionWidth();
        }
        @Override
        public void draw(Batch batch, float parentAlpha) {
            // The batch colour is saved and restored so the alpha applied to the image does not
            // carry over into the children or later draws.
            float packedColor = batch.getPackedColor();
            batch.setColor(1.0F, 1.0F, 1.0F, getColor().a * parentAlpha);
            batch.draw(ConsentScreen.this.game.assets.loadingImage, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
            batch.setPackedColor(packedColor);
            super.draw(batch, parentAlpha);
        }
    }

    private TextButton acceptButton;
    private Label headerLabel;
    private Label subtitleLabel;
    private Label bodyLabel;
    private Label noteLabel;
    private Label termsButton;
    private Label privacyButton;
    private Label footerLabel;
    private Label infoButton;
    /**
     * These three hold the y coordinate at which each link label's underline is drawn, and they
     * are zero until layoutButtons sets them.
     */
    private float firstButtonX;
    private float secondButtonX;
    private float thirdButtonX;
    /**
     * Extra drop applied to non-CJK underlines, derived from the label heights in layoutButtons.
     */
    private float spacing;
    private Table contentGroup;

    public ConsentScreen(GameContext gameContext, Runnable onAccepted) {
        super(gameContext);
        canvas.setAutoShapeType(true);
        this.onAccepted = onAccepted;
        // layoutStage relies on every actor that buildStage creates, so the order of these two
        // calls matters.
        buildStage();
        layoutStage();
    }

    public void buildStage() {
        contentGroup = new ContentPanel();
        TextButtonStyle buttonStyle = new TextButtonStyle();
        buttonStyle.up = new TextureRegionDrawable(game.assets.loadingAcceptButton);
        buttonStyle.font = game.assets.fonts.regular34;
        acceptButton = new TextButton(TextHolder.acceptButton, buttonStyle);
        // Origin is the centre of the button's size at this point, before any padding is added.
        acceptButton.setOrigin(acceptButton.getWidth() / 2.0F, acceptButton.getHeight() / 2.0F);
        // Only in CMP dialog mode does the button get the generated font, vertical padding, a
        // white label and sentence-case text.
        if (CmpManager.isXcmpTcfDialogEnabled()) {
            BitmapFont font = generateFont();
            // A null font means generation failed; the asset font stays, but the padding and text
            // changes below are still applied.
            if (font != null) {
                generatedFont = font;
                TextButtonStyle style = acceptButton.getStyle();
                style.font = font;
                acceptButton.setStyle(style);
            }
            // Worked example: if getMinHeight() returns 100 and the font height is 34, the padding is
            // (100 - 34) / 2.2 = 30.
            TextureRegionDrawable background = (TextureRegionDrawable) acceptButton.getStyle().up;
            // Reads the label's current font, so the padding follows the generated font when it
            // replaced the asset font.
            float fontHeight = acceptButton.getLabel().getStyle().font.getLineHeight();
            float padding = (background.getMinHeight() - fontHeight) / 2.2F;
            acceptButton.pad(padding);
            acceptButton.getLabel().setColor(Color.WHITE);
            String text = acceptButton.getText().toString();
            if (!text.isEmpty()) {
                // Capitalises only the first character, so "ACCEPT ALL" becomes "Accept all"; the
                // empty check avoids substring failing on an empty label.
                String capitalized = text.substring(0, 1).toUpperCase() + text.substring(1).toLowerCase();
                acceptButton.setText(capitalized);
            }
        }
        acceptButton.addListener(new ClickListener() {
            // Latches the first click so repeated taps do not rewrite preferences, resend events
            // or post onAccepted a second time.
            boolean handled = false;

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                // Outside CMP mode the colour is restored on release, pairing with the darker
                // colour that touchDown applies.
                if (!CmpManager.isXcmpTcfDialogEnabled()) {
                    ConsentScreen.this.acceptButton.setColor(Colors.buttonColor);
                }
            }

            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (handled) {
                    return;
                }
                handled = true;
                // All three preferences are written before the platform is notified, so they are
                // already set when the platform commits the consent (reset).
                Prefs.putBoolean("granted_consent", true);
                Prefs.putBoolean("is_show_upd_consent", true);
                Prefs.putBoolean("is_user_clicked_consent_btn", true);
                GfxUtil.logMessage("CMP save CONSENT_GRANTED: " + Prefs.getBoolean("granted_consent"));
                ConsentScreen.this.game.eventSender.grantConsent(true);
                ConsentScreen.this.game.eventSender.onConsentUpdated();
                // The tracking event is sent after a 3000 ms pause on its own thread, named from
                // the screen type, for example "CONSENT_SCREEN_btn_accept"; an interrupt only
                // shortens the wait and the event is still sent.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(3000L);
                        } catch (InterruptedException e) {}
                        ConsentScreen.this.game.eventSender.trackEvent(ConsentScreen.this.getScreenType().name() + "_btn_accept", null, false);
                    }
                }.start();
                // Deferring through postRunnable runs the callback on the render thread after this
                // input event finishes, rather than inside the listener.
                Gdx.app.postRunnable(ConsentScreen.this.onAccepted);
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (!CmpManager.isXcmpTcfDialogEnabled()) {
                    ConsentScreen.this.acceptButton.setColor(Colors.buttonPressedColor);
                }
                return super.touchDown(event, x, y, pointer, button);
            }
        });
        Color textColor = Color.WHITE;
        LabelStyle headerStyle = new LabelStyle(game.assets.fonts.semiBold42, textColor);
        // Preferred width is capped at 80% of the panel's preferred width so wrapped lines stay
        // inside the panel; a 1000-pixel image gives 800.
        headerLabel = new Label(TextHolder.welcomeAppText, headerStyle) {
            @Override
            public float getPrefWidth() {
                return ConsentScreen.this.contentGroup.getPrefWidth() * 0.8F;
            }
        };
        headerLabel.setWrap(true);
        headerLabel.setAlignment(Align.center);
        headerLabel.pack();
        LabelStyle bodyStyle = new LabelStyle(game.assets.fonts.regular34, textColor);
        subtitleLabel = new Label(TextHolder.acceptOurText, bodyStyle) {
            @Override
            public float getPrefWidth() {
                return ConsentScreen.this.contentGroup.getPrefWidth() * 0.8F;
            }
        };
        subtitleLabel.setWrap(true);
        subtitleLabel.setAlignment(Align.center);
        subtitleLabel.pack();
        bodyLabel = new Label(TextHolder.andWord, bodyStyle);
        noteLabel = new Label(TextHolder.proceedText, bodyStyle);
        // The text "%empty%" acts as a marker for a blank note line.
        if (TextHolder.proceedText.equals("%empty%")) {
            noteLabel.setText("");
        }
        LabelStyle linkStyle = new LabelStyle(game.assets.fonts.regular34, tint);
        // After drawing its text, it draws a 2-pixel underline stretched from the one-pixel
        // texture in the link colour at the y stored in firstButtonX, then restores the batch
        // colour.
        termsButton = new Label(TextHolder.termsLabel, linkStyle) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                super.draw(batch, parentAlpha);
                float packedColor = batch.getPackedColor();
                batch.setColor(ConsentScreen.tint);
                batch.draw(ConsentScreen.this.game.assets.loadingPixel, getX(), ConsentScreen.this.firstButtonX, getOriginX(), getOriginY(), getWidth(),
                        2.0F, getScaleX(), getScaleY(), getRotation());
                batch.setPackedColor(packedColor);
            }
        };
        termsButton.setAlignment(Align.center);
        termsButton.pack();
        termsButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                ConsentScreen.this.game.eventSender.openUri(GameContext.termsOfUseUrl);
            }
        });
        privacyButton = new Label(TextHolder.policyLabel, linkStyle) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                super.draw(batch, parentAlpha);
                float packedColor = batch.getPackedColor();
                batch.setColor(ConsentScreen.tint);
                batch.draw(ConsentScreen.this.game.assets.loadingPixel, getX(), ConsentScreen.this.secondButtonX, getOriginX(), getOriginY(), getWidth(),
                        2.0F, getScaleX(), getScaleY(), getRotation());
                batch.setPackedColor(packedColor);
            }
        };
        privacyButton.setAlignment(Align.center);
        privacyButton.pack();
        privacyButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                ConsentScreen.this.game.eventSender.openUri(GameContext.privacyPolicyUrl);
            }
        });
        LabelStyle footerStyle = new LabelStyle(game.assets.fonts.regular30, new Color(1330597887));
        footerLabel = new Label(TextHolder.consentNoteText, footerStyle) {
            @Override
            public float getPrefWidth() {
                return ConsentScreen.this.contentGroup.getPrefWidth() * 0.8F;
            }
        };
        footerLabel.setAlignment(Align.center);
        // The scale is set before pack so the packed size already reflects the 0.9 factor.
        footerLabel.setFontScale(0.9F);
        footerLabel.setWrap(true);
        footerLabel.pack();
        LabelStyle smallLinkStyle = new LabelStyle(game.assets.fonts.regular30, tint);
        // Draws a thinner 1-pixel underline at thirdButtonX; it is packed later in layoutStage
        // rather than here.
        infoButton = new Label(TextHolder.partnersText, smallLinkStyle) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                super.draw(batch, parentAlpha);
                float packedColor = batch.getPackedColor();
                batch.setColor(ConsentScreen.tint);
                batch.draw(ConsentScreen.this.game.assets.loadingPixel, getX(), ConsentScreen.this.thirdButtonX, getOriginX(), getOriginY(), getWidth(),
                        1.0F, getScaleX(), getScaleY(), getRotation());
                batch.setPackedColor(packedColor);
            }
        };
        infoButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                ConsentScreen.this.game.eventSender.openUri(GameContext.partnersUrl);
            }
        });
        infoButton.setFontScale(0.9F);
    }

    /**
     * Scales and centres the panel, fills a vertical column with the labels separated by spacer
     * actors, places the button and app icon relative to that column, then sets the underline
     * positions.
     */
    public void layoutStage() {
        contentGroup.pack();
        float maxWidth = DESIGN_WIDTH * 0.85F;
        float maxHeight = DESIGN_HEIGHT * 0.85F;
        // Picks the smaller fit so both sides fit; with a 720x1280 design area and a 1000x1500
        // panel, the limits 612 and 1088 give 0.612 and 0.725, so the scale is 0.612.
        float scale = Math.min(maxWidth / contentGroup.getPrefWidth(), maxHeight / contentGroup.getPrefHeight());
        contentGroup.setScale(scale);
        float scaledWidth = contentGroup.getPrefWidth() * scale;
        float scaledHeight = contentGroup.getPrefHeight() * scale;
        // A first placement; the same centring is repeated once all children have been added.
        contentGroup.setPosition((DESIGN_WIDTH - scaledWidth) / 2.0F, (DESIGN_HEIGHT - scaledHeight) / 2.0F);
        VerticalGroup column = new VerticalGroup();
        column.reverse();
        column.space(0.0F);
        column.pad(30.0F);
        column.align(Align.center);
        column.pad(30.0F);
        headerLabel.pack();
        subtitleLabel.pack();
        termsButton.pack();
        bodyLabel.pack();
        privacyButton.pack();
        noteLabel.pack();
        footerLabel.pack();
        infoButton.pack();
        // The mean height of the eight labels sets every spacer height, so the gaps grow with the
        // fonts in use.
        float averageHeight = (headerLabel.getHeight() + subtitleLabel.getHeight() + termsButton.getHeight() + bodyLabel.getHeight()
                + privacyButton.getHeight() + noteLabel.getHeight() + footerLabel.getHeight() + infoButton.getHeight()) / 8.0F;
        boolean cjk = LocaleCheck.isCjk();
        float factor = 0.3F;
        float gap = (cjk ? 0.9F : 0.3F) * averageHeight;
        if (LocaleCheck.isCjk()) {
            factor = 0.68F;
        }
        // Non-CJK gives 0.3 x 0.3 = 0.09 of the mean height, CJK gives 0.9 x 0.68 = 0.612; with a
        // mean of 40 the gaps are 3.6 and about 24.5.
        float spacerHeight = gap * factor;
        column.addActor(headerLabel);
        Actor headerSpacer = new Actor();
        // The header gap uses 0.6 of the mean height times the factor, 7.2 for a mean of 40 in
        // non-CJK.
        headerSpacer.setHeight(0.6F * averageHeight * factor);
        column.addActor(headerSpacer);
        column.addActor(subtitleLabel);
        Actor subtitleSpacer = new Actor();
        subtitleSpacer.setHeight(spacerHeight);
        column.addActor(subtitleSpacer);
        column.addActor(termsButton);
        Actor termsSpacer = new Actor();
        termsSpacer.setHeight(spacerHeight);
        column.addActor(termsSpacer);
        column.addActor(bodyLabel);
        Actor bodySpacer = new Actor();
        bodySpacer.setHeight(spacerHeight);
        column.addActor(bodySpacer);
        column.addActor(privacyButton);
        Actor privacySpacer = new Actor();
        privacySpacer.setHeight(spacerHeight);
        column.addActor(privacySpacer);
        column.addActor(noteLabel);
        Actor noteSpacer = new Actor();
        // The gap above the footer uses 0.8 of the mean height times the factor.
        noteSpacer.setHeight(averageHeight * 0.8F * factor);
        column.addActor(noteSpacer);
        column.addActor(footerLabel);
        Actor footerSpacer = new Actor();
        footerSpacer.setHeight(spacerHeight);
        column.addActor(footerSpacer);
        column.addActor(infoButton);
        // Packing fixes the column size and the child positions that the centring, button
        // placement and layoutButtons read.
        column.pack();
        // Centre-aligned, so the column's centre lands at the panel's centre.
        column.setPosition(contentGroup.getWidth() / 2.0F, contentGroup.getHeight() / 2.0F, Align.center);
        contentGroup.addActor(column);
        // Uses the larger of two heights: column top plus 0.7 button height, or panel height minus
        // 2.3 button heights; with top 900, button 100 and panel 1500 that is max(970, 1270) =
        // 1270.
        float buttonY = Math.max(column.getY(Align.top) + acceptButton.getHeight() * 0.7F, contentGroup.getPrefHeight() - acceptButton.getPrefHeight() * 2.3F);
        // With Align.bottom, x is the button's horizontal centre and y its bottom edge.
        acceptButton.setPosition(contentGroup.getPrefWidth() / 2.0F, buttonY, Align.bottom);
        contentGroup.addActor(acceptButton);
        Actor footerImage = new Image(game.assets.appIcon);
        // Top-aligned, so the image's top edge sits on the column's bottom edge.
        footerImage.setPosition(contentGroup.getPrefWidth() / 2.0F, column.getY(), Align.top);
        contentGroup.addActor(footerImage);
        this.stage.addActor(contentGroup);
        float x = (DESIGN_WIDTH - contentGroup.getPrefWidth() * contentGroup.getScaleX()) / 2.0F;
        float y = (DESIGN_HEIGHT - contentGroup.getPrefHeight() * contentGroup.getScaleY()) / 2.0F;
        contentGroup.setPosition(x, y);
        // Runs last because the underline positions come from the label positions fixed by
        // column.pack.
        layoutButtons();
    }

    // Vertical offsets of the underlines drawn beneath the three link labels.
    private void layoutButtons() {
        float bodyHeight = bodyLabel.getHeight();
        float infoHeight = infoButton.getHeight();
        // A partner link taller than the body label gives a drop of 0.3 of the difference plus
        // 0.2, so heights 50 and 40 give 3.2; otherwise the drop is 0.
        spacing = (infoHeight / bodyHeight) > 1.0f ? (infoHeight - bodyHeight) * 0.3f + 0.2f : 0;
        Label[] links = new Label[]{termsButton, privacyButton, infoButton};
        float[] positions = new float[3];
        for (int i = 0; i < 3; i++) {
            // CJK puts the line above the label top by height/2.5, otherwise below it by spacing;
            // top 200 and height 50 give 220 for CJK and 196.8 for non-CJK with spacing 3.2.
            positions[i] = LocaleCheck.isCjk() ? links[i].getY(Align.top) + (links[i].getHeight() / 2.5f) : links[i].getY(Align.top) - spacing;
        }
        firstButtonX = positions[0];
        secondButtonX = positions[1];
        thirdButtonX = positions[2];
    }

    /**
     * Builds a 30-pixel white FreeType font from a locale-dependent TTF; any exception is logged
     * and null is returned, which callers treat as "keep the existing font".
     */
    private BitmapFont generateFont() {
        BitmapFont font = null;
        try {
            final String fontPath = LocaleCheck.isCjk() ? "fonts/noto-sans.ttf" : "fonts/roboto-medium.ttf";
            final FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal(fontPath));
            final FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
            parameter.size = 30;
            parameter.kerning = true;
            parameter.minFilter = parameter.magFilter = TextureFilter.Linear;

            // Only these characters are rasterised, so text outside this set and the glyph set has
            // no glyphs in the font.
            parameter.characters = TextHolder.glyphSet + "0123456789+-,.!?/\\ <>$:;\u20ac\u221e";
            final Color color = parameter.color = Color.WHITE;
            parameter.borderWidth = 0.0f;
            parameter.borderColor = new Color(0.0f, 0.0f, 0.0f, 0.0f);
            parameter.spaceX = 0;
            // flip builds the glyphs for a y-down coordinate system.
            parameter.flip = true;
            font = generator.generateFont(parameter);
            font.setColor(color);
            font.setUseIntegerPositions(true);
            font.getData().setScale(1.0f, 1.0f);
            generator.dispose();
        } catch (final Exception e) {
            GfxUtil.logMessage("error in generateFontForXCM: " + e.getLocalizedMessage());
        }
        return font;
    }

    @Override
    public void render(float delta) {
        // Clears to white, draws the optional background behind everything, then draws the stage
        // on top.
        Gdx.gl.glClearColor(1.0F, 1.0F, 1.0F, 1.0F);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        canvas.setProjectionMatrix(camera.combined);
        camera.update();
        batch.setProjectionMatrix(camera.combined);
        stage.act(delta);
        if (Constants.showBackground) {
            Sprite background = new Sprite(game.assets.loadingBgIphone);
            // The larger ratio makes the image cover the whole area and crop any overflow; a
            // 1000x1000 image in 720x1280 gives max(0.72, 1.28) = 1.28, a 1280x1280 image whose x
            // is -280.
            float scale = Math.max(DESIGN_WIDTH / background.getWidth(), DESIGN_HEIGHT / background.getHeight());
            float width = background.getWidth() * scale;
            float height = background.getHeight() * scale;
            background.setSize(width, height);
            background.setPosition(DESIGN_WIDTH / 2.0F - width / 2.0F, DESIGN_HEIGHT / 2.0F - height / 2.0F);
            batch.begin();
            background.draw(batch);
            batch.end();
        }
        stage.draw();
    }

    @Override
    public ScreenType getScreenType() {
        return ScreenType.CONSENT_SCREEN;
    }

    @Override
    public boolean isBackAllowed() {
        // Returning false blocks back navigation, so the screen can only be left by accepting.
        return false;
    }

    @Override
    public void dispose() {
        super.dispose();
        canvas.dispose();
        // Nulling after dispose stops a second dispose call from freeing the font twice.
        if (generatedFont != null) {
            generatedFont.dispose();
            generatedFont = null;
        }
    }
}
