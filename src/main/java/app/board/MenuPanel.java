/*
 * Builds a tappable table whose background is drawn from a sprite and whose single cell holds a
 * second image sized totalSides on both axes. One listener tints the background sprite a grey
 * shade while pressed and puts white back on release or exit; setOnPlay adds a separate click
 * listener that runs a callback.
 */
package app.board;

import app.game2.Config;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
public class MenuPanel extends Table {

    private final Sprite model;
    private final SpriteDrawable modelView;
    private final Color normalColor = Color.WHITE.cpy();
    private final Color highlightColor;
    private final Image secondaryView;

    public MenuPanel(TextureRegion modelVertex, TextureRegion newPieceModel, int totalSides) {
        float shadeAlpha = Config.shadeAlpha;
        // The same value goes into all three RGB channels with alpha 1, so a shadeAlpha of 0.7
        // gives an even grey that darkens the sprite.
        highlightColor = new Color(shadeAlpha, shadeAlpha, shadeAlpha, 1f);
        this.model = new Sprite(modelVertex);
        modelView = new SpriteDrawable(this.model);
        setBackground(modelView);
        secondaryView = new Image(new TextureRegionDrawable(new Sprite(newPieceModel)));
        add(secondaryView).expandX().size(totalSides);
        setTouchable(Touchable.enabled);
        // darken the background while pressed
        addListener(new ClickListener() {
            @Override
            public void touchUp(InputEvent e, float x, float y, int pointer, int button) {
                // Release and exit both restore the tint, so sliding off the panel lightens it
                // before the finger lifts.
                model.setColor(normalColor);
            }

            @Override
            public void exit(InputEvent e, float x, float y, int pointer, Actor item) {
                model.setColor(normalColor);
            }

            @Override
            public boolean touchDown(InputEvent e, float x, float y, int pointer, int button) {
                model.setColor(highlightColor);
                // Returning true keeps this listener receiving the matching touchUp.
                return true;
            }
        });
    }

    public void setOnPlay(Runnable onPlay) {
        // Each call adds another listener, so two calls run both callbacks on one click; a null
        // onPlay adds one that does nothing.
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (onPlay != null) onPlay.run();
            }
        });
    }


}
