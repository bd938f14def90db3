package app.game2;

import com.garvatia.liner.GameContext;
import gdxgraphics.Color2;
import gdxgraphics.Pixmap;
import gdxgraphics.Texture;
import graphics.BitmapFont;
import graphics.TextureRegion;
import scene2d.Image;
import scene2d.LayeredImage;
import scene2dutils.NinePatchDrawable;
import scene2dutils.TextureRegionDrawable;

public class ImageFactory {

    /**
     * A 1x1 texture filled with the colour. The pixmap is freed once the texture is made, and
     * nothing here disposes the texture.
     */
    public static Image createColorActor(Color2 color, float x, float y) {
        Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pixmap.setColor(color);
        pixmap.fill();
        Texture texture = new Texture(pixmap);
        pixmap.dispose();

        Image image = new Image(new TextureRegionDrawable(new TextureRegion(texture)));
        image.setPosition(x, y);
        return image;
    }

    public static LayeredImage createLayeredImage(
        GameContext game, String name,
        Texture inactiveTex, Texture activeTex,
        BitmapFont font, int xPad, int yPad
    ) {
        // Both textures go through createPairFilter, which changes their filter and wrap settings.
        NinePatchDrawable
            inactive  = (NinePatchDrawable) TextureFactory.createPairFilter(inactiveTex, xPad, yPad),
            active = activeTex != null ? (NinePatchDrawable) TextureFactory.createPairFilter(activeTex, xPad, yPad) : null;

        LayeredImage.Style style = new LayeredImage.Style();
        style.up = inactive;
        // Without a pressed texture, the pressed state is the inactive patch tinted (0.6, 0.6,
        // 0.6, 1).
        if (activeTex != null) style.down = active;
        else style.down = inactive.tint(new Color2(Config.shadeAlpha, Config.shadeAlpha, Config.shadeAlpha, 1));
        style.font = font;
        
        LayeredImage lImg = new LayeredImage(name, style);
        return lImg;
    }
}
