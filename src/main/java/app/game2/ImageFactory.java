/*
 * Builds scene2d widgets from textures. One method makes a solid-colour image from a one-pixel
 * texture. The other makes a text button whose up and down looks are nine-patches cut by
 * TextureFactory. When no pressed texture is given, the pressed look is the up patch darkened by
 * Config.shadeAlpha.
 */
package app.game2;

import com.garvatia.liner.GameContext;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class ImageFactory {

    public static Image createColorActor(Color color, float x, float y) {
        // One pixel is enough because the Image stretches its region to whatever size it is given.
        // The Image starts at 1x1 until the caller sizes it.
        Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pixmap.setColor(color);
        pixmap.fill();
        Texture texture = new Texture(pixmap);
        // The pixmap can be freed once its pixels are uploaded to the Texture. The Texture itself
        // is not disposed here, so it lives as long as its owner keeps it.
        pixmap.dispose();

        Image image = new Image(new TextureRegionDrawable(new TextureRegion(texture)));
        image.setPosition(x, y);
        return image;
    }

    public static TextButton createLayeredImage(
        GameContext game, String name,
        Texture inactiveTex, Texture activeTex,
        BitmapFont font, int xPad, int yPad
    ) {
        // Both casts hold because createPairFilter returns a NinePatchDrawable. xPad sets the
        // unstretched left and right borders, and yPad sets the top and bottom ones.
        NinePatchDrawable
            inactive  = (NinePatchDrawable) TextureFactory.createPairFilter(inactiveTex, xPad, yPad),
            active = activeTex != null ? (NinePatchDrawable) TextureFactory.createPairFilter(activeTex, xPad, yPad) : null;

        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
        style.up = inactive;
        // tint returns a new drawable, so the up state stays untinted. With shadeAlpha 0.6, each
        // colour channel of the pressed look is multiplied by 0.6 and alpha stays at 1.
        if (activeTex != null) style.down = active;
        else style.down = inactive.tint(new Color(Config.shadeAlpha, Config.shadeAlpha, Config.shadeAlpha, 1));
        style.font = font;
        
        return new TextButton(name, style);
    }
}
