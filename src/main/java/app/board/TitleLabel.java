/*
 * Lays out a left-aligned row of an image and a wrapping bold label, the image at three quarters
 * of its texture size and the label at a fixed width.
 */
package app.board;

import app.fonts.FontWeight;
import app.game.Colors;
import app.game2.LocaleCheck;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.garvatia.liner.GameContext;

public class TitleLabel extends Table {
    private final Image background;
    private final Label label;

    public TitleLabel(final GameContext context, TextureRegion buttonModel, String labelPath, int width) {
        background = new Image(buttonModel);
        label = new Label(labelPath, new Label.LabelStyle(context.getFont(FontWeight.BOLD).regular34, Colors.text));
        label.setWrap(true);
        label.setAlignment(Align.left);
        // Cell values are tied to buttonModel at 0.75: a width of 200 gives 150.
        align(Align.left).pad(6);
        defaults().pad(2).expandX();
        add(background).width(buttonModel.getRegionWidth() * 0.75f).height(buttonModel.getRegionHeight() * 0.75f).left();
        // CJK locales get half the width, 200 instead of 400, and the cell reads its width back
        // from the label so both match.
        label.setWidth(LocaleCheck.isCjk() ? 200 : 400);
        add(label).width(label.getWidth()).left();
    }
}
