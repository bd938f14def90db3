/*
 * Holds ten text sizes for one font weight. In a CJK locale it takes the regular34 atlas already
 * in the asset manager and makes the other nine sizes as scaled copies of it, ignoring the weight.
 * Otherwise it renders all ten from the weight's Noto Sans file, dividing each size by
 * Config.zoomFactor. Only fonts generated in the second case are recorded in fonts, the list that
 * disposeAll releases.
 */
package app.fonts;

import app.game2.Config;
import app.game2.LocaleCheck;
import app.game3.TextHolder;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator.FreeTypeFontParameter;
import com.garvatia.liner.GameContext;

import com.badlogic.gdx.Gdx;

import com.badlogic.gdx.graphics.Color;

import com.badlogic.gdx.graphics.Texture.TextureFilter;

import com.badlogic.gdx.graphics.g2d.BitmapFont;

import com.badlogic.gdx.utils.Array;

public class FontSet {
    private FontWeight weight;
    /**
     * Holds the fonts this set generated and must dispose; scaled copies are not added.
     */
    public Array<BitmapFont> fonts = new Array<BitmapFont>();

    public BitmapFont regular30;
    public BitmapFont regular34;
    public BitmapFont regular36;
    public BitmapFont regular40;
    public BitmapFont regular46;
    public BitmapFont regular52;
    public BitmapFont regular54;
    public BitmapFont regular70;
    public BitmapFont regular84;
    public BitmapFont regular86;

    public FontSet(GameContext context, FontWeight weight) {
        this.weight = weight;
        if (LocaleCheck.isCjk()) {
            regular34 = context.assetManager.get("fonts/atlases/regular34.fnt", BitmapFont.class);
            // The copies are made before regular34's own scale is set to 0.8 below. Each copy
            // parses its own font data, so that later setScale does not change them.
            regular30 = scaledFont(regular34, 0.64000005f);
            regular36 = scaledFont(regular34, 0.848f);
            regular40 = scaledFont(regular34, 0.94399995f);
            regular46 = scaledFont(regular34, 1.08f);
            regular52 = scaledFont(regular34, 1.224f);
            regular54 = scaledFont(regular34, 1.2720001f);
            regular70 = scaledFont(regular34, 1.648f);
            regular84 = scaledFont(regular34, 1.9760001f);
            regular86 = scaledFont(regular34, 2.024f);
            regular34.getData().setScale(0.8f);
        } else {
            // The file name comes from the weight, e.g. REGULAR opens
            // fonts/notosans/NotoSans-Regular.ttf.
            FreeTypeFontGenerator gen = new FreeTypeFontGenerator(Gdx.files.internal("fonts/notosans/" + this.weight.getFileName()));
            regular30 = createFont(gen, 30);
            regular34 = createFont(gen, 34);
            regular36 = createFont(gen, 36);
            regular40 = createFont(gen, 40);
            regular46 = createFont(gen, 46);
            regular52 = createFont(gen, 52);
            regular54 = createFont(gen, 54);
            regular70 = createFont(gen, 70);
            regular84 = createFont(gen, 84);
            regular86 = createFont(gen, 86);
            gen.dispose();
        }
    }

    private BitmapFont createFont(FreeTypeFontGenerator gen, int size) {
        // The pixel size is the requested size divided by zoomFactor and truncated rather than
        // rounded; for example, a zoomFactor of 1.5 turns 34 into 22.
        int fontSize = FloatUtil.divideToInt(size, Config.zoomFactor);
        FreeTypeFontParameter info = new FreeTypeFontParameter();
        info.size = fontSize;
        info.flip = true;
        info.minFilter = TextureFilter.Linear;
        info.magFilter = TextureFilter.Linear;
        info.characters = TextHolder.glyphSet + "0123456789+-,.!?/\\ <>$:;€∞";
        info.color = Color.WHITE;
        info.borderWidth = 0;
        info.borderColor = new Color(0, 0, 0, 0);
        info.spaceX = 0;
        info.mono = false;
        BitmapFont font = gen.generateFont(info);
        font.setColor(info.color);
        font.setUseIntegerPositions(true);
        font.getData().setScale(1.0f, 1.0f);
        fonts.add(font);
        return font;
    }

    // creates a scaled view of an existing bitmap font
    private BitmapFont scaledFont(BitmapFont base, float scale) {
        // New font data re-parses the base's font file so the copy's scale is independent, while
        // the page regions are shared and no texture is duplicated; true turns on integer
        // positions.
        BitmapFont.BitmapFontData data = new BitmapFont.BitmapFontData(base.getData().fontFile, base.getData().flipped);
        BitmapFont scaled = new BitmapFont(data, base.getRegions(), true);
        scaled.getData().setScale(scale);
        return scaled;
    }

    public void disposeAll() {
        // Exceptions from each dispose are swallowed, so the loop always reaches the remaining
        // fonts.
        for (int i = 0; i < this.fonts.size; i++) {
            try {
                this.fonts.get(i).dispose();
            } catch (Exception e) {}
        }
    }
}
