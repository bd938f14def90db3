/*
 * Draws a centered label over a two-pass background: the counter sprite in white at 115% size,
 * then again at normal size in a tint, both centered on the label and both following its scale.
 * The preferred size comes from the sprite rather than the text.
 */
package app.board;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.garvatia.liner.GameContext;

public class MeterWidget extends Label {
    private final Sprite vertex;
    /**
     * Tint for the inner pass only; the constructor's style color goes to the text.
     */
    private final Color color;

    public MeterWidget(GameContext context, Color style, Color color2) {
        super("", new Label.LabelStyle(context.assets.fonts.regular34, style));
        this.vertex = new Sprite(context.assets.counterBg);
        this.color = color2;
        setAlignment(Align.center);
    }

    @Override
    public float getPrefHeight() {
        return vertex.getHeight();
    }

    @Override
    public float getPrefWidth() {
        return vertex.getWidth();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The batch color is saved and restored before super.draw, so the text draws with its own
        // style color, not the tint.
        float oldColor = batch.getPackedColor();
        // outer frame, scaled up by 15%
        batch.setColor(Color.WHITE);
        // Half the scaled size is subtracted from the same center point as the inner pass, so both
        // stay centered. A width of 100 gives 115 across, shifted back 57.5.
        batch.draw(vertex, getX(Align.center) - vertex.getWidth() * 1.15f * getScaleX() / 2, getY(Align.center) - vertex.getHeight() * 1.15f * getScaleY() / 2, vertex.getWidth() * 1.15f * getScaleX(), vertex.getHeight() * 1.15f * getScaleY());
        batch.setColor(color);
        batch.draw(vertex, getX(Align.center) - vertex.getWidth() * getScaleX() / 2, getY(Align.center) - vertex.getHeight() * getScaleY() / 2, vertex.getWidth() * getScaleX(), vertex.getHeight() * getScaleY());

        batch.setPackedColor(oldColor);
        super.draw(batch, parentAlpha);
    }
}
