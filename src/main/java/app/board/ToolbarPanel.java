/*
 * Shows a single line of text on a background image built by TextureFactory from a texture, sizing
 * the background and the group to the text plus fixed padding.
 */
package app.board;

import app.game3.TextHolder;
import app.game2.TextureFactory;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.garvatia.liner.GameContext;

public class ToolbarPanel extends Group {
    private final Image slider;
    private final Label stepper;

    public ToolbarPanel(GameContext context) {
        Texture region = context.assets.hardLevelBgNine;
        slider = new Image(TextureFactory.createPairFilter(region, 32, 30));
        addActor(slider);

        Label.LabelStyle smallStyle = new Label.LabelStyle(context.assets.fonts.regular34, Color.WHITE);
        stepper = new Label(TextHolder.hardLevelLabel, smallStyle);
        stepper.setAlignment(Align.center);
        addActor(stepper);

        layoutParts();
    }

    /**
     * Runs once from the constructor and sizes from the label's preferred size: text 100 by 30
     * gives a 140 by 50 background, with the text 20 in and 10 up, leaving equal margins on each
     * side.
     */
    public void layoutParts() {
        float stepW = stepper.getPrefWidth();
        float stepH = stepper.getPrefHeight();
        slider.setSize(stepW + 40, stepH + 20);
        stepper.setPosition(slider.getX() + 20, slider.getY() + 10);

        setSize(slider.getWidth(), slider.getHeight());
    }
}
