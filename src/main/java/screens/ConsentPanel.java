/*
 * Draws one menu row as a Button with a hand-placed, left-aligned label, a filled background, an
 * optional 2-unit divider along its top edge and an optional chevron on the right. withExtra turns
 * on the divider and compact turns on the chevron. The row size is fixed by getPrefWidth and
 * getPrefHeight. The chevron's half-size dimensions also set the left padding where the label
 * starts.
 */
package screens;

import app.game.Colors;
import app.game2.GfxUtil;
import app.game2.Vector2;
import app.screen.BaseScreen;
import com.garvatia.liner.GameScreenAssets;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

public class ConsentPanel extends Button {
    private final GameScreenAssets game;

    private final boolean compact;
    private boolean withExtra;
    private TextureRegionDrawable dev;
    private Vector2 size;
    private final Label textView;

    public Label getTextView() {
        return textView;
    }

    public ConsentPanel(final GameScreenAssets game, EventListener listener, String text, TextButton.TextButtonStyle style, boolean compact, boolean withExtra) {
        super(style);
        this.game = game;
        this.compact = compact;
        this.withExtra = withExtra;
        this.dev = game.chevronRight;
        // The chevron is drawn at half its region size, so padLeft equals the full region width.
        // For example, a 40×40 region gives a 20×20 icon and 40 units of left padding.
        size = new Vector2(dev.getRegion().getRegionWidth() * 0.5f, dev.getRegion().getRegionHeight() * 0.5f);

        padLeft(size.x * 2.0f);

        textView = new Label(text, new Label.LabelStyle(style.font, style.fontColor));
        textView.setAlignment(Align.left);
        // The label is positioned by hand rather than through a table cell, vertically centred on
        // the fixed 95-unit height (y = 47.5).
        textView.setPosition(getPadLeft(), getPrefHeight() * 0.5f, Align.left);
        textView.setOrigin(Align.center);
        addActor(textView);

        layout();
        // With the origin at the centre and transform on, scale and rotation pivot around the
        // row's middle. The background, divider and chevron draws pass these same values.
        setOrigin(getWidth() / 2.0f, getHeight() / 2.0f);
        setTransform(true);
        addListener(listener);
    }

    @Override
    public float getPrefHeight() {
        return 95.0f;
    }

    @Override
    public float getPrefWidth() {
        return BaseScreen.DESIGN_WIDTH - 100.0f;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Saves the batch color so the white and divider tints below do not leak into the label or
        // into later actors.
        float colorc = batch.getPackedColor();

        //Draw Background
        TextureRegion tex = GfxUtil.getSharedTexture();

        Color cold = Color.WHITE;
        batch.setColor(cold);
        batch.draw(tex, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());

        Color internal = getColor();
        batch.setColor(cold);
        batch.draw(GfxUtil.getSharedTexture(), getX(), getY(), getWidth(), getHeight());
        batch.setColor(internal);

        // The divider starts at the left padding and spans the rest of the width, in the 2 units
        // just under the top edge.
        if (withExtra) {
            TextureRegion tex_ = GfxUtil.getSharedTexture();
            batch.setColor(Colors.dividerColor);
            batch.draw(tex_, getX() + getPadLeft(), getY() + getHeight() - 2.0f, getOriginX(), getOriginY(), getWidth() - getPadLeft(), 2.0f, getScaleX(), getScaleY(), getRotation());
        }

        batch.setPackedColor(colorc);
        // The batch color is restored before super.draw renders the label child.
        super.draw(batch, parentAlpha);

        // Drawn after super.draw so the chevron sits on top of the text. It is placed three
        // icon-widths left of the anchor and centred vertically on it.
        if (compact) {
            batch.draw(new TextureRegion(dev.getRegion()), getX(Align.right) - size.x*3, getY(Align.center) - size.y/2, getOriginX(), getOriginY(), size.x, size.y, getScaleX(), getScaleY(), getRotation());
        }
    }
}
