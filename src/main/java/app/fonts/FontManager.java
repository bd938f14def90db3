/*
 * Builds the game's BitmapFonts at startup in one of two modes chosen by
 * GameContext.useAtlasFonts. Atlas mode takes most fonts from prebuilt .fnt assets already in the
 * asset manager and renders only robotoBlack with FreeType. Runtime mode renders every named font
 * from TTF/OTF files and also builds nine weight-specific FontSets. Every font the manager creates
 * is recorded in allFonts so disposeAll can release it before the weight sets are disposed. load
 * must run before any public font field is read, and fontSetFor separately caches sets per weight
 * on demand.
 */
package app.fonts;

import app.game2.GfxUtil;
import app.game3.TextHolder;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator.FreeTypeFontParameter;
import com.garvatia.liner.GameContext;

import com.badlogic.gdx.assets.AssetManager;

import com.badlogic.gdx.Gdx;

import app.game.Colors;
import com.badlogic.gdx.graphics.Color;

import com.badlogic.gdx.graphics.Texture.TextureFilter;

import com.badlogic.gdx.graphics.g2d.BitmapFont;

import java.util.EnumMap;

import com.badlogic.gdx.utils.Array;

public class FontManager {
    /**
     * Each font created by either load path is appended here, including copies built from atlas
     * data, so disposeAll can walk one list; FontSet instances keep their own lists.
     */
    public Array<BitmapFont> allFonts = new Array<BitmapFont>();

    /**
     * The nine weight sets are filled only by the runtime branch of load; in atlas mode they stay
     * null, which is why disposeFontSets checks each one.
     */
    public FontSet blackFonts;
    private FontSet boldFonts;
    private FontSet extraBoldFonts;
    private FontSet extraLightFonts;
    private FontSet lightFonts;
    private FontSet mediumFonts;
    private FontSet regularFonts;
    private FontSet semiBoldFonts;
    private FontSet thinFonts;

    /**
     * The public fonts are assigned by whichever load path runs and stay null until load is
     * called.
     */
    public BitmapFont regular30;
    public BitmapFont regular34;

    public BitmapFont lightLarge;

    public BitmapFont lightMedium;
    public BitmapFont semiBold34;
    public BitmapFont semiBold42;
    public BitmapFont semiBold54;
    public BitmapFont robotoBlack;

    /**
     * Lazy cache for fontSetFor holding at most one FontSet per weight; it is separate from the
     * nine fields above, so a weight fetched here is a different set from the one load builds.
     */
    private final EnumMap<FontWeight, FontSet> fontSets = new EnumMap<>(FontWeight.class);
    private GameContext context;

    /**
     * Atlas mode: only robotoBlack is rendered at runtime. All other fonts come from prebuilt .fnt
     * atlases through the asset manager.
     */
    private void loadBundledFonts(AssetManager assetManager) {
        // The generator is needed only until generateFont returns; the resulting font holds its
        // own glyph texture, so the generator is disposed right after.
        FreeTypeFontGenerator robotoGen = new FreeTypeFontGenerator(Gdx.files.internal("fonts/roboto.ttf"));
        FreeTypeFontParameter robotoInfo = new FreeTypeFontParameter();
        robotoInfo.size = 28;
        // Glyphs are generated flipped for a y-down coordinate system.
        robotoInfo.flip = true;
        robotoInfo.minFilter = TextureFilter.Linear;
        robotoInfo.magFilter = TextureFilter.Linear;
        // Only characters in this string get glyphs: TextHolder's glyph set plus digits and common
        // punctuation and symbols. Text with any other character has no glyph to draw.
        robotoInfo.characters = TextHolder.glyphSet + "0123456789+-,.!?/\\ <>$:;€∞";
        robotoInfo.color = Color.WHITE;
        robotoInfo.borderWidth = 0;
        robotoInfo.borderColor = new Color(0, 0, 0, 0);
        robotoInfo.spaceX = 0;
        robotoInfo.mono = false;

        robotoBlack = robotoGen.generateFont(robotoInfo);
        robotoBlack.setColor(robotoInfo.color);
        // Integer positions snap drawn text to whole pixels, which keeps linear-filtered glyphs
        // from blurring at fractional offsets.
        robotoBlack.setUseIntegerPositions(true);
        robotoBlack.getData().setScale(1.0f, 1.0f);
        allFonts.add(robotoBlack);
        robotoGen.dispose();

        // AssetManager.get throws if this .fnt was not loaded beforehand, so the asset manager
        // must have finished loading these atlases before load runs.
        semiBold54 = assetManager.get("fonts/atlases/semi54.fnt", BitmapFont.class);
        semiBold54.setColor(Colors.text);
        allFonts.add(semiBold54);

        semiBold34 = assetManager.get("fonts/atlases/semi54.fnt", BitmapFont.class);
        semiBold34.getData().setScale(0.6249f);
        semiBold34.setColor(Colors.text);
        allFonts.add(semiBold34);

        semiBold42 = assetManager.get("fonts/atlases/semi54.fnt", BitmapFont.class);
        semiBold42.getData().setScale(0.77f);
        semiBold42.setColor(Colors.text);
        allFonts.add(semiBold42);

        lightLarge = assetManager.get("fonts/atlases/light40.fnt", BitmapFont.class);
        lightLarge.setColor(Colors.text);
        allFonts.add(lightLarge);

        // A fresh BitmapFontData re-reads the same .fnt file, so this copy gets its own scale
        // while sharing lightLarge's page regions. The true argument turns on integer positions. A
        // scale of 0.85 turns 40 px into 34 px, matching the runtime light sizes.
        lightMedium = new BitmapFont(new BitmapFont.BitmapFontData(lightLarge.getData().fontFile,
                lightLarge.getData().flipped), lightLarge.getRegions(), true);
        lightMedium.getData().setScale(0.85f);
        lightMedium.setColor(Colors.text);
        allFonts.add(lightMedium);

        regular34 = assetManager.get("fonts/atlases/regular34.fnt", BitmapFont.class);
        regular34.setColor(Colors.text);
        allFonts.add(regular34);

        // This uses the same copy technique as lightMedium: 34 × 0.88 ≈ 29.9, close to the 30 px
        // regular30 gets in runtime mode.
        regular30 = new BitmapFont(new BitmapFont.BitmapFontData(regular34.getData().fontFile,
                regular34.getData().flipped), regular34.getRegions(), true);
        regular30.getData().setScale(0.88f);
        regular30.setColor(Colors.text);
        allFonts.add(regular30);
    }

    /**
     * Runtime mode renders robotoBlack, three semi-bold sizes, two light sizes and two regular
     * sizes from font files, opening one generator per file.
     */
    private void loadFonts() {

        // roboto 28 — runtime render
        FreeTypeFontGenerator robotoGen = new FreeTypeFontGenerator(Gdx.files.internal("fonts/roboto.ttf"));
        FreeTypeFontParameter robotoInfo = new FreeTypeFontParameter();
        robotoInfo.size = 28;
        robotoInfo.flip = true;
        robotoInfo.minFilter = TextureFilter.Linear;
        robotoInfo.magFilter = TextureFilter.Linear;
        robotoInfo.characters = TextHolder.glyphSet + "0123456789+-,.!?/\\ <>$:;€∞";
        robotoInfo.color = Color.WHITE;
        robotoInfo.borderWidth = 0;
        robotoInfo.borderColor = new Color(0, 0, 0, 0);
        robotoInfo.spaceX = 0;
        robotoInfo.mono = false;

        robotoBlack = robotoGen.generateFont(robotoInfo);
        robotoBlack.setColor(robotoInfo.color);
        robotoBlack.setUseIntegerPositions(true);
        robotoBlack.getData().setScale(1.0f, 1.0f);
        allFonts.add(robotoBlack);
        robotoGen.dispose();

        // sf display semi — runtime render
        FreeTypeFontGenerator semiGen = new FreeTypeFontGenerator(Gdx.files.internal("fonts/sf_display_semi.otf"));

        // All three semi-bold sizes are generated before semiGen is disposed after the last one;
        // disposing it earlier would leave the later generateFont calls without a font face.
        FreeTypeFontParameter sb34Info = new FreeTypeFontParameter();
        sb34Info.size = 34;
        sb34Info.flip = true;
        sb34Info.minFilter = TextureFilter.Linear;
        sb34Info.magFilter = TextureFilter.Linear;
        sb34Info.characters = TextHolder.glyphSet + "0123456789+-,.!?/\\ <>$:;€∞";
        sb34Info.color = Color.WHITE;
        sb34Info.borderWidth = 0;
        sb34Info.borderColor = new Color(0, 0, 0, 0);
        sb34Info.spaceX = 0;
        sb34Info.mono = false;

        semiBold34 = semiGen.generateFont(sb34Info);
        // Unlike robotoBlack, which keeps the white it was generated with, the UI fonts are tinted
        // with Colors.text.
        semiBold34.setColor(Colors.text);
        semiBold34.setUseIntegerPositions(true);
        semiBold34.getData().setScale(1.0f, 1.0f);
        allFonts.add(semiBold34);

        FreeTypeFontParameter sb54Info = new FreeTypeFontParameter();
        sb54Info.size = 54;
        sb54Info.flip = true;
        sb54Info.minFilter = TextureFilter.Linear;
        sb54Info.magFilter = TextureFilter.Linear;
        sb54Info.characters = TextHolder.glyphSet + "0123456789+-,.!?/\\ <>$:;€∞";
        sb54Info.color = Color.WHITE;
        sb54Info.borderWidth = 0;
        sb54Info.borderColor = new Color(0, 0, 0, 0);
        sb54Info.spaceX = 0;
        sb54Info.mono = false;

        semiBold54 = semiGen.generateFont(sb54Info);
        semiBold54.setColor(Colors.text);
        semiBold54.setUseIntegerPositions(true);
        semiBold54.getData().setScale(1.0f, 1.0f);
        allFonts.add(semiBold54);

        FreeTypeFontParameter sb42Info = new FreeTypeFontParameter();
        sb42Info.size = 42;
        sb42Info.flip = true;
        sb42Info.minFilter = TextureFilter.Linear;
        sb42Info.magFilter = TextureFilter.Linear;
        sb42Info.characters = TextHolder.glyphSet + "0123456789+-,.!?/\\ <>$:;€∞";
        sb42Info.color = Color.WHITE;
        sb42Info.borderWidth = 0;
        sb42Info.borderColor = new Color(0, 0, 0, 0);
        sb42Info.spaceX = 0;
        sb42Info.mono = false;

        semiBold42 = semiGen.generateFont(sb42Info);
        semiBold42.setColor(Colors.text);
        semiBold42.setUseIntegerPositions(true);
        semiBold42.getData().setScale(1.0f, 1.0f);
        allFonts.add(semiBold42);

        semiGen.dispose();

        // sf display light — runtime render
        FreeTypeFontGenerator lightGen = new FreeTypeFontGenerator(Gdx.files.internal("fonts/sf_display_light.otf"));

        FreeTypeFontParameter ll40Info = new FreeTypeFontParameter();
        ll40Info.size = 40;
        ll40Info.flip = true;
        ll40Info.minFilter = TextureFilter.Linear;
        ll40Info.magFilter = TextureFilter.Linear;
        ll40Info.characters = TextHolder.glyphSet + "0123456789+-,.!?/\\ <>$:;€∞";
        ll40Info.color = Color.WHITE;
        ll40Info.borderWidth = 0;
        ll40Info.borderColor = new Color(0, 0, 0, 0);
        ll40Info.spaceX = 0;
        ll40Info.mono = false;

        lightLarge = lightGen.generateFont(ll40Info);
        lightLarge.setColor(Colors.text);
        lightLarge.setUseIntegerPositions(true);
        lightLarge.getData().setScale(1.0f, 1.0f);
        allFonts.add(lightLarge);

        FreeTypeFontParameter lm34Info = new FreeTypeFontParameter();
        lm34Info.size = 34;
        lm34Info.flip = true;
        lm34Info.minFilter = TextureFilter.Linear;
        lm34Info.magFilter = TextureFilter.Linear;
        lm34Info.characters = TextHolder.glyphSet + "0123456789+-,.!?/\\ <>$:;€∞";
        lm34Info.color = Color.WHITE;
        lm34Info.borderWidth = 0;
        lm34Info.borderColor = new Color(0, 0, 0, 0);
        lm34Info.spaceX = 0;
        lm34Info.mono = false;

        lightMedium = lightGen.generateFont(lm34Info);
        lightMedium.setColor(Colors.text);
        lightMedium.setUseIntegerPositions(true);
        lightMedium.getData().setScale(1.0f, 1.0f);
        allFonts.add(lightMedium);

        lightGen.dispose();

        // sf display regular — runtime render
        FreeTypeFontGenerator regGen = new FreeTypeFontGenerator(Gdx.files.internal("fonts/sf_display_regular.otf"));

        // createSizedFont adds each result to allFonts itself, so no add call is needed here; both
        // sizes must be made before regGen is disposed.
        regular30 = createSizedFont(regGen, 30);
        regular34 = createSizedFont(regGen, 34);

        regGen.dispose();
    }

    /**
     * Generates one font at the given pixel size from the caller's generator, tints it with
     * Colors.text and records it in allFonts. The caller keeps the generator and must dispose it
     * after its last use.
     */
    private BitmapFont createSizedFont(FreeTypeFontGenerator gen, int size) {
        FreeTypeFontParameter info = new FreeTypeFontParameter();
        info.size = size;
        info.flip = true;
        info.minFilter = TextureFilter.Linear;
        info.magFilter = TextureFilter.Linear;
        info.characters = "0123456789+-,.!?/\\ <>$:;€∞" + TextHolder.glyphSet;
        info.color = Color.WHITE;
        info.borderWidth = 0;
        info.borderColor = new Color(0, 0, 0, 0);
        info.spaceX = 0;
        info.mono = false;

        BitmapFont font = gen.generateFont(info);
        font.setColor(Colors.text);
        font.setUseIntegerPositions(true);
        font.getData().setScale(1.0f, 1.0f);
        allFonts.add(font);
        return font;
    }

    /**
     * Returns the cached set for a weight, building it on the first request with the given
     * context. Later calls for the same weight return that set and ignore the context argument.
     */
    public FontSet fontSetFor(GameContext context, FontWeight weight) {
        if (!this.fontSets.containsKey(weight)) {
            FontSet fontSet = new FontSet(context, weight);
            this.fontSets.put(weight, fontSet);
        }
        return this.fontSets.get(weight);
    }

    public void disposeAll() {
        GfxUtil.logMessage("disposing fonts...");
        // Each font is disposed in its own try, so a failing dispose is logged and the remaining
        // fonts are still released.
        for (int i = 0; i < this.allFonts.size; i++) {
            try {
                this.allFonts.get(i).dispose();
            } catch (Exception e) {
                GfxUtil.logMessage("disposing font error: " + e.getMessage());
            }
        }
        this.disposeFontSets();
    }

    public void disposeFontSets() {
        if (this.blackFonts != null)
            this.blackFonts.disposeAll();
        if (this.boldFonts != null)
            this.boldFonts.disposeAll();
        if (this.extraBoldFonts != null)
            this.extraBoldFonts.disposeAll();
        if (this.extraLightFonts != null)
            this.extraLightFonts.disposeAll();
        if (this.lightFonts != null)
            this.lightFonts.disposeAll();
        if (this.mediumFonts != null)
            this.mediumFonts.disposeAll();
        if (this.regularFonts != null)
            this.regularFonts.disposeAll();
        if (this.semiBoldFonts != null)
            this.semiBoldFonts.disposeAll();
        if (this.thinFonts != null)
            this.thinFonts.disposeAll();
        // The sets from the fontSetFor cache are disposed next. Clearing the map afterwards means
        // a later fontSetFor call builds a fresh set instead of returning a disposed one.
        for (FontSet fontSet : this.fontSets.values())
            fontSet.disposeAll();
        this.fontSets.clear();
    }

    public void load(GameContext context) {
        // The mode flag is static on GameContext, so every FontManager follows the same branch. In
        // atlas mode the nine weight fields stay null and context is not stored.
        if (GameContext.useAtlasFonts) {
            loadBundledFonts(context.assetManager);
        } else {
            this.context = context;
            this.loadFonts();
            // Each FontSet builds all of its sizes inside its constructor, so these nine calls do
            // most of the runtime-mode font work.
            this.blackFonts = new FontSet(context, FontWeight.BLACK);
            this.boldFonts = new FontSet(context, FontWeight.BOLD);
            this.extraBoldFonts = new FontSet(context, FontWeight.EXTRA_BOLD);
            this.extraLightFonts = new FontSet(context, FontWeight.EXTRA_LIGHT);
            this.lightFonts = new FontSet(context, FontWeight.LIGHT);
            this.mediumFonts = new FontSet(context, FontWeight.MEDIUM);
            this.regularFonts = new FontSet(context, FontWeight.REGULAR);
            this.semiBoldFonts = new FontSet(context, FontWeight.SEMI_BOLD);
            this.thinFonts = new FontSet(context, FontWeight.THIN);
        }
    }
}
