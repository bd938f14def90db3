/*
 * Extends a tinted button with an icon centered on it at a fraction of its size, and reports its
 * current size as its preferred size so layouts keep the texture's pixel dimensions. create builds
 * one with a white tint, an empty button style and a 0.65 ratio.
 */
package app.board;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.garvatia.liner.GameContext;

public class PieceEditor extends PieceView {
    public PieceEditor(final GameContext context, TextureRegion model, Color color, Button.ButtonStyle style, TextureRegion buttonModel, float ratio) {
        super(model, color, style);
        setSize(model.getRegionWidth(), model.getRegionHeight());
        setBounds(getX(), getY(), getWidth(), getHeight());

        // centered icon, scaled by ratio
        Actor actor = new Image(new TextureRegionDrawable(buttonModel));
        // With touch disabled, presses on the icon reach the button beneath, which keeps its
        // pressed state working.
        actor.setTouchable(Touchable.disabled);
        float width = getWidth() * ratio;
        float height = getHeight() * ratio;
        actor.setSize(width, height);
        // The offset is half the space left over: a 100-wide button at 0.65 gets a 65-wide icon
        // placed at 17.5.
        actor.setPosition((getWidth() - width) / 2f, (getHeight() - height) / 2f);
        addActor(actor);
    }

    /**
     * Uses Color.WHITE as the color and 0.65 as the icon ratio.
     */
    public static PieceEditor create(GameContext game, TextureRegion model, TextureRegion current) {
        Button.ButtonStyle style = new Button.ButtonStyle();
        return new PieceEditor(game, model, Color.WHITE, style, current, 0.65f);
    }

    @Override
    public float getPrefHeight() {
        return getHeight();
    }

    @Override
    public float getPrefWidth() {
        return getWidth();
    }
}
