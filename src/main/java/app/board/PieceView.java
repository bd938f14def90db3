package app.board;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Button;

public class PieceView extends Button {
    protected TextureRegion boardModel;
    private Color baseStyle;
    private Color highlightStyle;

    public PieceView(TextureRegion model, Color color, Button.ButtonStyle options) {
        super(options);
        boardModel = model;
        baseStyle = color.cpy();
        // mul(0.6f) and the forced a of 1.0f always hold for highlightStyle, whatever color's
        // own a was.
        highlightStyle = new Color(color).mul(0.6f);
        highlightStyle.a = 1.0f;
        setTransform(true);
        setOrigin(getWidth() / 2.0F, getHeight() / 2.0F);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        applyTransform(batch, computeTransform());
        // Saved here and restored at the end so this tint does not carry over into the parent's
        // and later draws.
        float baseColor = batch.getPackedColor();
        // pressed state draws with the highlight tint
        if (isPressed()) {
            batch.setColor(highlightStyle);
        } else {
            batch.setColor(baseStyle);
        }
        batch.draw(boardModel, -getOriginX(), -getOriginY(), getWidth(), getHeight());

        batch.setPackedColor(baseColor);
        resetTransform(batch);
        // Inherited drawing runs after the restore, with the original value in place, and applies
        // the transform itself.
        super.draw(batch, parentAlpha);
    }
}
