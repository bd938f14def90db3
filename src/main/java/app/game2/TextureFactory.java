/*
 * Turns a texture into a stretchable nine-patch drawable with nearest filtering and edge clamping.
 * The two wrappers map one padding, or a horizontal and vertical pair, onto the four paddings of
 * createFilter.
 */
package app.game2;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;

public class TextureFactory {

    public static Drawable createUniformFilter(Texture texture, int pad) {
        return createFilter(texture, pad, pad, pad, pad);
    }

    public static Drawable createPairFilter(Texture texture, int xPad, int yPad) {
        return createFilter(texture, xPad, xPad, yPad, yPad);
    }

    public static Drawable createFilter(Texture texture, int leftPadding, int rightPadding, int topPadding, int bottomPadding) {
        // Filter and wrap are set on the texture passed in, so the change affects every other user
        // of that texture.
        texture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
        texture.setWrap(Texture.TextureWrap.ClampToEdge, Texture.TextureWrap.ClampToEdge);
        // Drops a one-pixel border on each side, so a 100x40 texture gives a 98x38 region. The
        // paddings are the unstretched border widths inside that region: with xPad 10, ten pixels
        // on the left and right keep their size.
        TextureRegion bounds = new TextureRegion(
            texture,
            1,
            1,
            texture.getWidth()  - 2,
            texture.getHeight() - 2
        );
        int leftBound = passThrough(leftPadding);
        int rightBound = passThrough(rightPadding);
        int topBound = passThrough(topPadding);
        int bottomBound = passThrough(bottomPadding);

        NinePatch region = new NinePatch(
            bounds,
            leftBound,
            rightBound,
            topBound,
            bottomBound
        );

        return new NinePatchDrawable(region);
    }

    private static int passThrough(int v) { return v; }
}
