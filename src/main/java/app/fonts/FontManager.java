package app.fonts;

import app.game2.GfxUtil;
import app.game3.TextHolder;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator.FreeTypeFontParameter;
import com.garvatia.liner.GameContext;

import assets.GameCallback;

import core.Gdx;

import gfx.Color2;

import gfx.Texture.TextureFilter;

import graphics.BitmapFont;

import java.util.EnumMap;

import util.ObjectArray;

/**
 * Owns the fixed-name fonts, registered in allFonts for disposal, plus per-weight FontSets that
 * keep and free their own fonts.
 */
public class FontManager {
    public ObjectArray<BitmapFont> allFonts = new ObjectArray<BitmapFont>();

    public FontSet blackFonts;
    private FontSet boldFonts;
    private FontSet extraBoldFonts;
    private FontSet extraLightFonts;
    private FontSet lightFonts;
    private FontSet mediumFonts;
    private FontSet regularFonts;
    private FontSet semiBoldFonts;
    private FontSet thinFonts;

    public BitmapFont regular30;
    public BitmapFont regular34;

    public BitmapFont lightLarge;

    public BitmapFont lightMedium;
    public BitmapFont semiBold34;
    public BitmapFont semiBold42;
    public BitmapFont semiBold54;
    public BitmapFont robotoBlack;

    /**
     * Cache for fontSetFor. Sets created there are kept only here, apart from the per-weight
     * fields that disposeFontSets walks.
     */
    private final EnumMap<FontWeight, FontSet> fontSets = new EnumMap<>(FontWeight.class);
    private GameContext context;

    /**
     * Atlas mode: only robotoBlack is rendered at runtime. All other fonts come from prebuilt .fnt
     * atlases through the callback.
     */
    private void loadBundledFonts(GameCallback callback) {
        FreeTypeFontGenerator robotoGen = new FreeTypeFontGenerator(Gdx.try_.do__2("fonts/roboto.ttf"));
        FreeTypeFontParameter robotoInfo = new FreeTypeFontParameter();
        robotoInfo.size = 28;
        robotoInfo.switch_ = true;
        robotoInfo.extends_ = TextureFilter.Linear;
        robotoInfo.default_ = TextureFilter.Linear;
        robotoInfo.characters = TextHolder.glyphSet + "0123456789+-,.!?/\\ <>$:;€∞";
        robotoInfo.goto_ = Color2.GLYPH_COLOR;
        robotoInfo.else_ = 0;
        robotoInfo.const_ = new Color2(0, 0, 0, 0);
        robotoInfo.class_ = 0;
        robotoInfo.throws_ = false;

        robotoBlack = robotoGen.generateFont(robotoInfo);
        robotoBlack.setColor(robotoInfo.goto_);
        robotoBlack.synchronized_(true);
        robotoBlack.const_().b(1.0f, 1.0f);
        allFonts.add(robotoBlack);
        // The generator is released right after its single generateFont call.
        robotoGen.dispose();

        semiBold54 = callback.get("fonts/atlases/semi54.fnt", BitmapFont.class);
        semiBold54.setColor(Color2.TEXT_TINT);
        allFonts.add(semiBold54);

        semiBold34 = callback.get("fonts/atlases/semi54.fnt", BitmapFont.class);
        // semiBold34 and semiBold42 use the same semi54 atlas path as semiBold54, reduced by
        // factors below 1 instead of having their own atlases.
        semiBold34.const_().a(0.6249f);
        semiBold34.setColor(Color2.TEXT_TINT);
        allFonts.add(semiBold34);

        semiBold42 = callback.get("fonts/atlases/semi54.fnt", BitmapFont.class);
        semiBold42.const_().a(0.77f);
        semiBold42.setColor(Color2.TEXT_TINT);
        allFonts.add(semiBold42);

        lightLarge = callback.get("fonts/atlases/light40.fnt", BitmapFont.class);
        lightLarge.setColor(Color2.TEXT_TINT);
        allFonts.add(lightLarge);

        // Derived from lightLarge rather than loaded. 0.85 = 34/40 matches the 34 px lightMedium
        // that loadFonts renders.
        lightMedium = new BitmapFont(lightLarge.const_(), lightLarge.throw_(), true);
        lightMedium.const_().a(0.85f);
        lightMedium.setColor(Color2.TEXT_TINT);
        allFonts.add(lightMedium);

        regular34 = callback.get("fonts/atlases/regular34.fnt", BitmapFont.class);
        regular34.setColor(Color2.TEXT_TINT);
        allFonts.add(regular34);

        // 0.88 is about 30/34, matching the 30 px size rendered in loadFonts.
        regular30 = new BitmapFont(regular34.const_(), regular34.throw_(), true);
        regular30.const_().a(0.88f);
        regular30.setColor(Color2.TEXT_TINT);
        allFonts.add(regular30);
    }

    /**
     * Runtime mode renders every named font from TTF/OTF files at its final pixel size, with no
     * zoom division, unlike FontSet.
     */
    private void loadFonts() {

        // roboto 28 — runtime render
        FreeTypeFontGenerator robotoGen = new FreeTypeFontGenerator(Gdx.try_.do__2("fonts/roboto.ttf"));
        FreeTypeFontParameter robotoInfo = new FreeTypeFontParameter();
        robotoInfo.size = 28;
        robotoInfo.switch_ = true;
        robotoInfo.extends_ = TextureFilter.Linear;
        robotoInfo.default_ = TextureFilter.Linear;
        robotoInfo.characters = TextHolder.glyphSet + "0123456789+-,.!?/\\ <>$:;€∞";
        robotoInfo.goto_ = Color2.GLYPH_COLOR;
        robotoInfo.else_ = 0;
        robotoInfo.const_ = new Color2(0, 0, 0, 0);
        robotoInfo.class_ = 0;
        robotoInfo.throws_ = false;

        robotoBlack = robotoGen.generateFont(robotoInfo);
        robotoBlack.setColor(robotoInfo.goto_);
        robotoBlack.synchronized_(true);
        robotoBlack.const_().b(1.0f, 1.0f);
        allFonts.add(robotoBlack);
        robotoGen.dispose();

        // sf display semi — runtime render
        FreeTypeFontGenerator semiGen = new FreeTypeFontGenerator(Gdx.try_.do__2("fonts/sf_display_semi.otf"));

        FreeTypeFontParameter sb34Info = new FreeTypeFontParameter();
        sb34Info.size = 34;
        sb34Info.switch_ = true;
        sb34Info.extends_ = TextureFilter.Linear;
        sb34Info.default_ = TextureFilter.Linear;
        sb34Info.characters = TextHolder.glyphSet + "0123456789+-,.!?/\\ <>$:;€∞";
        sb34Info.goto_ = Color2.GLYPH_COLOR;
        sb34Info.else_ = 0;
        sb34Info.const_ = new Color2(0, 0, 0, 0);
        sb34Info.class_ = 0;
        sb34Info.throws_ = false;

        semiBold34 = semiGen.generateFont(sb34Info);
        semiBold34.setColor(Color2.TEXT_TINT);
        semiBold34.synchronized_(true);
        semiBold34.const_().b(1.0f, 1.0f);
        allFonts.add(semiBold34);

        FreeTypeFontParameter sb54Info = new FreeTypeFontParameter();
        sb54Info.size = 54;
        sb54Info.switch_ = true;
        sb54Info.extends_ = TextureFilter.Linear;
        sb54Info.default_ = TextureFilter.Linear;
        sb54Info.characters = TextHolder.glyphSet + "0123456789+-,.!?/\\ <>$:;€∞";
        sb54Info.goto_ = Color2.GLYPH_COLOR;
        sb54Info.else_ = 0;
        sb54Info.const_ = new Color2(0, 0, 0, 0);
        sb54Info.class_ = 0;
        sb54Info.throws_ = false;

        semiBold54 = semiGen.generateFont(sb54Info);
        semiBold54.setColor(Color2.TEXT_TINT);
        semiBold54.synchronized_(true);
        semiBold54.const_().b(1.0f, 1.0f);
        allFonts.add(semiBold54);

        FreeTypeFontParameter sb42Info = new FreeTypeFontParameter();
        sb42Info.size = 42;
        sb42Info.switch_ = true;
        sb42Info.extends_ = TextureFilter.Linear;
        sb42Info.default_ = TextureFilter.Linear;
        sb42Info.characters = TextHolder.glyphSet + "0123456789+-,.!?/\\ <>$:;€∞";
        sb42Info.goto_ = Color2.GLYPH_COLOR;
        sb42Info.else_ = 0;
        sb42Info.const_ = new Color2(0, 0, 0, 0);
        sb42Info.class_ = 0;
        sb42Info.throws_ = false;

        semiBold42 = semiGen.generateFont(sb42Info);
        semiBold42.setColor(Color2.TEXT_TINT);
        semiBold42.synchronized_(true);
        semiBold42.const_().b(1.0f, 1.0f);
        allFonts.add(semiBold42);

        // Disposed only after the last generateFont on it. The fonts built from it are kept and
        // used afterwards.
        semiGen.dispose();

        // sf display light — runtime render
        FreeTypeFontGenerator lightGen = new FreeTypeFontGenerator(Gdx.try_.do__2("fonts/sf_display_light.otf"));

        FreeTypeFontParameter ll40Info = new FreeTypeFontParameter();
        ll40Info.size = 40;
        ll40Info.switch_ = true;
        ll40Info.extends_ = TextureFilter.Linear;
        ll40Info.default_ = TextureFilter.Linear;
        ll40Info.characters = TextHolder.glyphSet + "0123456789+-,.!?/\\ <>$:;€∞";
        ll40Info.goto_ = Color2.GLYPH_COLOR;
        ll40Info.else_ = 0;
        ll40Info.const_ = new Color2(0, 0, 0, 0);
        ll40Info.class_ = 0;
        ll40Info.throws_ = false;

        lightLarge = lightGen.generateFont(ll40Info);
        lightLarge.setColor(Color2.TEXT_TINT);
        lightLarge.synchronized_(true);
        lightLarge.const_().b(1.0f, 1.0f);
        allFonts.add(lightLarge);

        FreeTypeFontParameter lm34Info = new FreeTypeFontParameter();
        lm34Info.size = 34;
        lm34Info.switch_ = true;
        lm34Info.extends_ = TextureFilter.Linear;
        lm34Info.default_ = TextureFilter.Linear;
        lm34Info.characters = TextHolder.glyphSet + "0123456789+-,.!?/\\ <>$:;€∞";
        lm34Info.goto_ = Color2.GLYPH_COLOR;
        lm34Info.else_ = 0;
        lm34Info.const_ = new Color2(0, 0, 0, 0);
        lm34Info.class_ = 0;
        lm34Info.throws_ = false;

        lightMedium = lightGen.generateFont(lm34Info);
        lightMedium.setColor(Color2.TEXT_TINT);
        lightMedium.synchronized_(true);
        lightMedium.const_().b(1.0f, 1.0f);
        allFonts.add(lightMedium);

        lightGen.dispose();

        // sf display regular — runtime render
        FreeTypeFontGenerator regGen = new FreeTypeFontGenerator(Gdx.try_.do__2("fonts/sf_display_regular.otf"));

        regular30 = createSizedFont(regGen, 30);
        regular34 = createSizedFont(regGen, 34);

        regGen.dispose();
    }

    /**
     * Same settings as the inline blocks above, but tinted TEXT_TINT. Size is taken as pixels with
     * no zoom division.
     */
    private BitmapFont createSizedFont(FreeTypeFontGenerator gen, int size) {
        FreeTypeFontParameter info = new FreeTypeFontParameter();
        info.size = size;
        info.switch_ = true;
        info.extends_ = TextureFilter.Linear;
        info.default_ = TextureFilter.Linear;
        info.characters = "0123456789+-,.!?/\\ <>$:;€∞" + TextHolder.glyphSet;
        info.goto_ = Color2.GLYPH_COLOR;
        info.else_ = 0;
        info.const_ = new Color2(0, 0, 0, 0);
        info.class_ = 0;
        info.throws_ = false;

        BitmapFont font = gen.generateFont(info);
        font.setColor(Color2.TEXT_TINT);
        font.synchronized_(true);
        font.const_().b(1.0f, 1.0f);
        allFonts.add(font);
        return font;
    }

    /**
     * Lazily builds one FontSet per weight and returns the cached one afterwards. The context
     * matters only on the first call for a weight.
     */
    public FontSet fontSetFor(GameContext context, FontWeight weight) {
        if (!this.fontSets.containsKey(weight)) {
            FontSet fontSet = new FontSet(context, weight);
            this.fontSets.put(weight, fontSet);
        }
        return this.fontSets.get(weight);
    }

    /**
     * Fonts in allFonts and those inside each FontSet are tracked separately, so both passes are
     * needed.
     */
    public void disposeAll() {
        GfxUtil.logMessage("disposing fonts...");
        for (int i = 0; i < this.allFonts.size; i++) {
            try {
                this.allFonts.get(i).dispose();
            } catch (Exception e) {
                // Logs and continues so one failure does not stop the remaining disposals.
                GfxUtil.logMessage("disposing font error: " + e.getMessage());
            }
        }
        this.disposeFontSets();
    }

    /**
     * These fields stay null in atlas mode, where load builds no FontSets.
     */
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
    }

    public void load(GameContext context) {
        // Atlas mode builds no FontSets and leaves context unset.
        if (GameContext.useFontAtlases) {
            loadBundledFonts(context.gameRef);
        } else {
            this.context = context;
            this.loadFonts();
            // All nine weights are built eagerly. Each FontSet opens its own generator, or in CJK
            // locales scales the regular34 atlas instead.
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
