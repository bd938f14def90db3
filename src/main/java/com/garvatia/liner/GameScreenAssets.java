/*
 * Loads and holds the textures, atlas regions, particle effects and fonts that the game screens
 * draw with, and exposes them as public fields. The constructor puts a fresh AssetManager on the
 * shared GameContext. loadCommonAtlas queues the common atlas and the optional atlas fonts, and
 * loadGameAssets waits for that queue and then fills the fields from the atlas and from separate
 * image files. Textures made directly with new Texture belong to this object, and disposeAssets
 * frees them. disposeAssets also unloads the queued files, disposes the manager and sets it to
 * null, so a later load needs a new instance.
 */
package com.garvatia.liner;

import com.badlogic.gdx.Gdx;

import app.consent2.CmpManager;
import app.fonts.FontManager;
import app.game2.GfxUtil;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.BitmapFontLoader;
import com.badlogic.gdx.assets.loaders.TextureAtlasLoader;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;

import com.badlogic.gdx.files.FileHandle;

public class GameScreenAssets
{
	public TextureRegion backIcon, hintIcon, hintIconPopupTwo, skipIcon, skipIconPopup;
	public TextureRegion replayButton, undoButton, backButton, gameCupButton;
	public TextureRegion gemImage, levelStar, crossIcon;
	public TextureRegion skipPlateCircle, skipPlateCenter, skipPlateCorner;
	public TextureRegion bulbIcon, bulbTwoIcon;
	public TextureRegion skipTwoIcon;
	public TextureRegion shopSkipIcon;
	public TextureRegion adIcon, settingsIcon, shopIcon, noAdsIcon, noAdsIconPopup, nextIcon;
	public TextureRegion itemBg, sectionBgBlue, shopButton;
	public TextureRegion spareSprite1 = null;
	public TextureRegion spareSprite2 = null;
	public TextureRegion spareSprite3 = null;
	public TextureRegion spareSprite4 = null;
	public TextureRegion spareSprite5 = null;
	public TextureRegion spareSprite6 = null;
	public TextureRegion spareSprite7 = null;
	public TextureRegion spareSprite8 = null;
	public TextureRegion spareSprite9 = null;
	public TextureRegion spareSprite10 = null;
	public TextureRegion spareSprite11 = null;
	public TextureRegion spareSprite12 = null;
	public TextureRegion spareSprite13 = null;
	public TextureRegion spareSprite14 = null;
	public TextureRegion spareSprite15 = null;
	public TextureRegion spareSprite16 = null;
	public TextureRegion spareSprite17 = null;
	public TextureRegion spareSprite18 = null;
	public TextureRegion spareSprite19 = null;
	public TextureRegion spareSprite20 = null;
	public TextureRegion spareSprite21 = null;
	public TextureRegionDrawable appIcon;
	public TextureRegionDrawable spareIcon = null;
	public TextureRegion handImage;
	public TextureRegion loadingAcceptButton;
	/**
	 * Indexed as [cup][frame]. loadCupFrames fills 12 rows, and each row holds the atlas regions
	 * at index 0 and 1 of one numbered cup name.
	 */
	public TextureRegionDrawable[][] cupFrames;
	public TextureRegion topButton, actionPanelButton;
	public TextureRegion actionPanelUnderlay;
	public TextureRegion diamondIcon, checkIcon;
	/**
	 * Loaded from its own file rather than the atlas, so disposeAssets must dispose it explicitly.
	 */
	public Texture actionBarTile;
	public TextureRegion loadingImage, loadingPixel, loadingBgIpad, loadingBgIphone;
	// nine patches
	public Texture hardLevelBgNine;
	public Texture actionPanelUnderlayNine;
	public Texture buttonBlueNine;
	public Texture buttonGreenNine;
	public Texture buttonGreenOutlineNine;
	public Texture buttonGreenPressNine;
	public Texture buttonOutlineNine;
	public Texture counterBgNine;
	public Texture sectionDefaultNine;
	public Texture sectionCleanNine;
	public Texture framePeriodNine;
	// sub icons
	public TextureRegion popupGeneric;
	public TextureRegion rewardIcon;
	public TextureRegion framePeriod;
	/**
	 * Created together with this object. loadGameAssets loads it last and disposeAssets releases
	 * it first.
	 */
	public FontManager fonts = new FontManager();
	public TextureRegion counterBg;
	//temp
	public TextureRegionDrawable redCross;
	public TextureRegionDrawable chevronRight;
	public TextureRegionDrawable bottomBarBg;
	public TextureRegion dotImage;
	// game screen sprites
	public TextureRegion circleButton;
	public TextureRegion gameArrow;
	public TextureRegion numberLines;
	public TextureRegion hintButton, moreButton;
	public TextureRegion skipHighlight;
	public TextureRegion hintIndicator;
	public TextureRegion arrowIos;
	public TextureRegion remAdBg;
	public TextureRegion remAdButton;
	public TextureRegion fairyButton;
	public TextureRegion fairyButtonTimer;
	//pp
	public TextureRegion getEnergyBg;

	//win
	public TextureRegion ribbonCenter, ribbonCenterBig;
	public TextureRegionDrawable winBg;
	public TextureRegionDrawable winBgBig;
	public TextureRegion ribbonEnd, greenButton;
	public TextureRegion starShadow, starNoShadow, starWhite, starEnergy, winGlow;
	public TextureRegion rateBg;
	public TextureRegion winLoader;

	// daily bonus screen
	public TextureRegion whitePlate, redButton, dailyBonusGlow;
	public TextureRegion dailyHint, dailyHintWhite;

	//level pack
	public TextureRegion levelLock;
	public TextureRegion levelPackPlate;
	public TextureRegion levelPackCupButton;
	public TextureRegion frameUnlock;
	public TextureRegion frameLock;
	public TextureRegion selectPlayIcon, selectPlayCircle;
	public TextureRegion frameUnlockStar;
	public TextureRegion dailyChallengePlate;
	public TextureRegion comingSoonBadge;
	/**
	 * Sized to the number of indexed "pattern" regions found in the atlas, so it can have length
	 * zero.
	 */
	public TextureRegion[] patternPlates;
	public TextureRegion[] unopenCovers;
	public TextureRegion arrowRight, arrowLeft, selector;
	public TextureRegion circleUnderCup, playButton;
	//particle effects
	public ParticleEffect finishParticles;
	public ParticleEffect connectParticles;
	public ParticleEffect dailyBonusParticles;
	public ParticleEffect confettiParticles;
	public ParticleEffect unlockCupParticles;
	public ParticleEffect unlockPackParticles;

	/**
	 * Replaces root.assetManager with a new asset manager and registers it with Texture. This
	 * must run before loadCommonAtlas or loadLoadingAtlas, which queue into root.assetManager. It is
	 * also needed again after disposeAssets nulls that field.
	 */
	public GameScreenAssets(GameContext root)
	{
		// Replaces whatever manager the context held, so every later load, get and unload in this
		// class goes through this new instance.
		root.assetManager = new AssetManager();
		// Textures loaded through this manager are tied to it, so libGDX can reload them through
		// the manager if the GL context is lost.
		Texture.setAssetManager(root.assetManager);
		// The true argument flips atlas regions vertically. This matches the flip=true on the
		// fonts and the flip(false, true) applied to the temp icons.
		root.atlasParameter = new TextureAtlasLoader.TextureAtlasParameter(true);
		root.spareAtlasParameter = new TextureAtlasLoader.TextureAtlasParameter(true);
	}

	/**
	 * Fills the popup icons from the "sub/" region names. findRegion returns null for a name that
	 * is missing, so a renamed region leaves its field null without any error here.
	 */
	private void loadPopupIcons(GameContext root, TextureAtlas atlas)
	{
		popupGeneric = atlas.findRegion("sub/popup_generic");
		skipIconPopup = atlas.findRegion("sub/ic_skip");
		rewardIcon = atlas.findRegion("sub/ic_reward");
		noAdsIconPopup = atlas.findRegion("sub/ic_noads");
		hintIconPopupTwo = atlas.findRegion("sub/ic_hint");
		diamondIcon = atlas.findRegion("sub/ic_diamond");
		checkIcon = atlas.findRegion("sub/ic_check");
		framePeriod = atlas.findRegion("sub/frame_period");
		crossIcon = atlas.findRegion("sub/icCross");
	}

	/**
	 * Reads 12 cups, named cup_01 through cup_09 and then cup_10 through cup_12, with two frames
	 * each.
	 */
	private void loadCupFrames(TextureAtlas atlas)
	{
		cupFrames = loadNumberedRegions(atlas, "level_pack_screen/cups/cup", 12);
	}

	private void loadTempIcons()
	{
		// These icons are separate files, not atlas regions. Each one gets the same Linear filter
		// and flip(false, true) call, so a new icon here should repeat all three steps.
		var tmpFilter = Texture.TextureFilter.Linear;
		redCross = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("temp/red_cross.png"))));
		redCross.getRegion().getTexture().setFilter(tmpFilter, tmpFilter);
		redCross.getRegion().flip(false, true);
		bottomBarBg = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("temp/bottomBarBg2.png"))));
		bottomBarBg.getRegion().getTexture().setFilter(tmpFilter, tmpFilter);
		bottomBarBg.getRegion().flip(false, true);
		chevronRight = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("temp/chevron_r.png"))));
		chevronRight.getRegion().getTexture().setFilter(tmpFilter, tmpFilter);
		chevronRight.getRegion().flip(false, true);
		appIcon = new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal("temp/app_icon.png"))));
		appIcon.getRegion().getTexture().setFilter(tmpFilter, tmpFilter);
		appIcon.getRegion().flip(false, true);
	}

	/**
	 * Uses the Nearest filter here, unlike the Linear filter used for the temp icons, and does not
	 * flip the region.
	 */
	private void loadActionBarTile()
	{
		actionBarTile = new Texture(Gdx.files.internal("tiled/actionbar_tile.png"));
		var tmpFilter = Texture.TextureFilter.Nearest;
		actionBarTile.setFilter(tmpFilter, tmpFilter);
	}

	/**
	 * Only queues the atlas and fonts without blocking. loadGameAssets finishes the queue later.
	 * The fonts are queued only when GameContext.useAtlasFonts. disposeAssets unloads the same three
	 * files under the same flag, so both lists must change together.
	 */
	public static void loadCommonAtlas(GameContext root)
	{
		root.assetManager.load("atlas/AtlasCommon.atlas", TextureAtlas.class, root.atlasParameter);
		if (GameContext.useAtlasFonts)
		{
			BitmapFontLoader.BitmapFontParameter fontParams = new BitmapFontLoader.BitmapFontParameter();
			// MipMapLinearLinear only has mip levels to sample because genMipMaps is set to true
			// on the next lines.
			fontParams.minFilter = Texture.TextureFilter.MipMapLinearLinear;
			fontParams.magFilter = Texture.TextureFilter.Linear;
			fontParams.genMipMaps = true;      // activate mip mapping
			// Flipped vertically, the same way as the atlas regions loaded with atlasParameter.
			fontParams.flip = true;
			root.assetManager.load("fonts/atlases/semi54.fnt", BitmapFont.class, fontParams);
			root.assetManager.load("fonts/atlases/regular34.fnt", BitmapFont.class, fontParams);
			root.assetManager.load("fonts/atlases/light40.fnt", BitmapFont.class, fontParams);
		}
	}

	/**
	 * Loads a separate atlas and blocks until it is ready. finishLoading also completes anything
	 * else still queued, such as the common atlas. Any exception is logged and null is returned,
	 * so loadingAcceptButton can end up null. The clear call in disposeAssets releases this atlas
	 * along with everything else.
	 */
	private static TextureRegion loadXcmpConsentButton(GameContext root)
	{
		try
		{
			root.assetManager.load("atlas/AtlasXCmpBtn.atlas", TextureAtlas.class, root.atlasParameter);
			root.assetManager.finishLoading();
			// Get the atlas and then get the region
			TextureAtlas atlas = root.assetManager.get("atlas/AtlasXCmpBtn.atlas", TextureAtlas.class);
			return atlas.findRegion("but_accept_xcmp");
		}
		catch (Exception e)
		{
			GfxUtil.logMessage("initBntConsentForXCMP error: " + e.getLocalizedMessage());
		}
		return null;
	}

	/**
	 * Blocks until this atlas and anything queued before it have loaded. No region from it is read
	 * in this class.
	 */
	public static void loadLoadingAtlas(GameContext root)
	{
		root.assetManager.load("atlas/AtlasLoad.atlas", TextureAtlas.class, root.atlasParameter);
		root.assetManager.finishLoading();
	}

	/**
	 * Each effect reads its description file and then takes its images from the given atlas, with
	 * names prefixed by "particle/".
	 */
	private void loadParticleEffects(TextureAtlas atlas)
	{
		FileHandle effectFile = Gdx.files.internal("particles/fx_connect");
		connectParticles = new ParticleEffect();
		connectParticles.load(effectFile, atlas, "particle/");
		effectFile = Gdx.files.internal("particles/fx_finish");
		finishParticles = new ParticleEffect();
		finishParticles.load(effectFile, atlas, "particle/");
		effectFile = Gdx.files.internal("particles/win_confetti_3");
		confettiParticles = new ParticleEffect();
		confettiParticles.load(effectFile, atlas, "particle/");
		// Only the confetti effect is reset after loading, which puts all of its emitters back to
		// their start state.
		confettiParticles.reset();
		effectFile = Gdx.files.internal("particles/fx_daily_bonus_v6");
		dailyBonusParticles = new ParticleEffect();
		dailyBonusParticles.load(effectFile, atlas, "particle/");
		effectFile = Gdx.files.internal("particles/fx_unlock_cup");
		unlockCupParticles = new ParticleEffect();
		unlockCupParticles.load(effectFile, atlas, "particle/");
		effectFile = Gdx.files.internal("particles/fx_unlock_pack");
		unlockPackParticles = new ParticleEffect();
		unlockPackParticles.load(effectFile, atlas, "particle/");
	}

	/**
	 * Looks up the top bar and action panel regions under the "av2/" prefix. A missing name gives
	 * a null field.
	 */
	private void loadTopBarIcons(GameContext root, TextureAtlas atlas)
	{
		topButton = atlas.findRegion("av2/top_button");
		actionPanelButton = atlas.findRegion("av2/action_panel_button");
		counterBg = atlas.findRegion("av2/counter_bg");
		adIcon = atlas.findRegion("av2/icn_ad");
		hintIcon = atlas.findRegion("av2/icn_hint");
		nextIcon = atlas.findRegion("av2/icn_next");
		noAdsIcon = atlas.findRegion("av2/icn_noads");
		settingsIcon = atlas.findRegion("av2/icn_settings");
		shopIcon = atlas.findRegion("av2/icn_shop");
		actionPanelUnderlay = atlas.findRegion("av2/action_panel_underlay_full");
	}

	/**
	 * Looks up the shop regions under the "shop/" prefix in the same way.
	 */
	private void loadShopIcons(GameContext root, TextureAtlas atlas)
	{
		gemImage = atlas.findRegion("shop/gem_image");
		backIcon = atlas.findRegion("shop/icn_back");
		bulbTwoIcon = atlas.findRegion("shop/icn_bulb_two");
		bulbIcon = atlas.findRegion("shop/icn_bulb");
		skipTwoIcon = atlas.findRegion("shop/icn_skip_two");
		shopSkipIcon = atlas.findRegion("shop/icn_skip");
		itemBg = atlas.findRegion("shop/item_bg");
		sectionBgBlue = atlas.findRegion("shop/section_bg_blue_g");
		shopButton = atlas.findRegion("shop/shop_button");
	}

	/**
	 * Each call creates new Texture objects straight from files and stores them in the nine-patch
	 * fields. disposeAssets frees them.
	 */
	public void loadNinePatches(GameContext root)
	{
		hardLevelBgNine = new Texture(Gdx.files.internal("nine_patch/hard_level_bg.9.png"));
		actionPanelUnderlayNine = new Texture(Gdx.files.internal("nine_patch/action_panel_underlay.9.png"));
		buttonBlueNine = new Texture(Gdx.files.internal("nine_patch/button_m_blue.9.png"));
		buttonGreenNine = new Texture(Gdx.files.internal("nine_patch/button_m_green.9.png"));
		buttonGreenOutlineNine = new Texture(Gdx.files.internal("nine_patch/button_m_green_o.9.png"));
		buttonGreenPressNine = new Texture(Gdx.files.internal("nine_patch/button_m_green_o_press.9.png"));
		buttonOutlineNine = new Texture(Gdx.files.internal("nine_patch/button_m_outline.9.png"));
		counterBgNine = new Texture(Gdx.files.internal("nine_patch/counter_bg.9.png"));
		sectionDefaultNine = new Texture(Gdx.files.internal("nine_patch/section_bg_default.9.png"));
		sectionCleanNine = new Texture(Gdx.files.internal("nine_patch/section_bg_clean.9.png"));
		framePeriodNine = new Texture(Gdx.files.internal("nine_patch/frame_period.9.png"));
	}

	/**
	 * Returns false, with no field assigned, if the common atlas cannot be fetched. Otherwise it
	 * fills every field group and returns true. loadCommonAtlas must have queued the atlas before
	 * this call.
	 */
	public boolean loadGameAssets(GameContext root)
	{
		// If the common atlas is not ready yet, this blocks until the whole queue has finished,
		// including the fonts queued with it.
		if (!root.assetManager.isLoaded("atlas/AtlasCommon.atlas"))
		{
			root.assetManager.finishLoading();
		}
		TextureAtlas atlas;
		try
		{
			// get throws when the atlas was never queued or failed to load. The catch turns that
			// into a false result before any field is written.
			atlas = root.assetManager.get("atlas/AtlasCommon.atlas", TextureAtlas.class);
		}
		catch (Exception e)
		{
			return false;
		}
		loadParticleEffects(atlas);
		dotImage = atlas.findRegion("game_screen/dot");
		handImage = atlas.findRegion("game_screen/hand");
		gameArrow = atlas.findRegion("game_screen/arrow");
		circleButton = atlas.findRegion("game_screen/but_circle");
		undoButton = atlas.findRegion("game_screen/but_undo");
		hintButton = atlas.findRegion("game_screen/but_hint");
		replayButton = atlas.findRegion("game_screen/but_replay");
		moreButton = atlas.findRegion("game_screen/but_more");
		backButton = atlas.findRegion("game_screen/but_back");
		skipIcon = atlas.findRegion("game_screen/icon_skip");
		skipHighlight = atlas.findRegion("game_screen/skip_highlight");
		skipPlateCenter = atlas.findRegion("game_screen/skip_plate_center");
		skipPlateCircle = atlas.findRegion("game_screen/skip_plate_circle");
		skipPlateCorner = atlas.findRegion("game_screen/skip_plate_corner");
		gameCupButton = atlas.findRegion("game_screen/but_cup");
		hintIndicator = atlas.findRegion("game_screen/but_hint_indicator");
		numberLines = atlas.findRegion("game_screen/number_lines");
		arrowIos = atlas.findRegion("game_screen/arrow_ios");
		remAdBg = atlas.findRegion("game_screen/rem_ad_bg");
		remAdButton = atlas.findRegion("game_screen/rem_ad_button");
		fairyButton = atlas.findRegion("game_screen/fairy_button_new");
		fairyButtonTimer = atlas.findRegion("game_screen/fairy_button_new_timer");
		getEnergyBg = atlas.findRegion("get_energy/pp_bg");


		ribbonCenter = atlas.findRegion("win_screen/ribbon_center");
		ribbonCenterBig = atlas.findRegion("win_screen/ribbon_center_big");
		winBg = new TextureRegionDrawable(atlas.findRegion("win_screen/bg"));
		winBgBig = new TextureRegionDrawable(atlas.findRegion("win_screen/bg_big"));
		ribbonEnd = atlas.findRegion("win_screen/ribbon_end");
		greenButton = atlas.findRegion("win_screen/but_green");
		starShadow = atlas.findRegion("win_screen/star_shadow");
		starNoShadow = atlas.findRegion("win_screen/star_no_shadow");
		starWhite = atlas.findRegion("win_screen/star_white");
		starEnergy = atlas.findRegion("win_screen/star_energy");
		winGlow = atlas.findRegion("win_screen/glow");
		rateBg = atlas.findRegion("win_screen/rate_bg");
		winLoader = atlas.findRegion("win_screen/loader");

		// daily bonus screen
		whitePlate = atlas.findRegion("daily_bonus/white_plate");
		redButton = atlas.findRegion("daily_bonus/red_button");
		dailyBonusGlow = atlas.findRegion("daily_bonus/glow");
		dailyHint = atlas.findRegion("daily_bonus/hint");
		dailyHintWhite = atlas.findRegion("daily_bonus/hint_white");

		// level pack
		levelLock = atlas.findRegion("level_pack_screen/lock");
		levelPackPlate = atlas.findRegion("level_pack_screen/plate");
		levelPackCupButton = atlas.findRegion("level_pack_screen/but_cup");
		frameUnlock = atlas.findRegion("level_pack_screen/frame_unlock");
		frameLock = atlas.findRegion("level_pack_screen/frame_lock");
		frameUnlockStar = atlas.findRegion("level_pack_screen/frame_unlock_star");
		dailyChallengePlate = atlas.findRegion("level_pack_screen/daily_challenge_plate");
		levelStar = atlas.findRegion("level_pack_screen/star");
		comingSoonBadge = atlas.findRegion("level_pack_screen/soon");

		// findRegions gives every region called "pattern" ordered by index, and they are copied in
		// that order. For example, three regions with indexes 0, 1 and 2 fill patternPlates[0]
		// through [2].
		Array<AtlasRegion> patternsArray = atlas.findRegions("level_pack_screen/pattern");
		patternPlates = new TextureRegion[patternsArray.size];
		for (int i = 0; i < patternPlates.length; i++)
		{
			patternPlates[i] = patternsArray.get(i);
		}
		// Only the temporary list returned by findRegions is cleared. The copied regions and the
		// atlas itself are left unchanged.
		patternsArray.clear();

		Array<AtlasRegion> covers = atlas.findRegions("level_pack_screen/unopen_cover");
		unopenCovers = new TextureRegion[covers.size];
		for (int i = 0; i < unopenCovers.length; i++)
		{
			unopenCovers[i] = covers.get(i);
		}
		covers.clear();
		selectPlayCircle = atlas.findRegion("level_pack_screen/sel_lvl_play_circle");
		selectPlayIcon = atlas.findRegion("level_pack_screen/sel_lvl_play_icon");
		arrowRight = atlas.findRegion("level_pack_screen/arrow_r");
		arrowLeft = atlas.findRegion("level_pack_screen/arrow_l");
		selector = atlas.findRegion("level_pack_screen/selector");
		playButton = atlas.findRegion("level_pack_screen/button_play");
		circleUnderCup = atlas.findRegion("level_pack_screen/circle_under_cup");
		loadingBgIpad = atlas.findRegion("loading/bg_ipad");
		loadingBgIphone = atlas.findRegion("loading/bg_iphone");
		// When the XCMP dialog is enabled, the accept button comes from its own atlas, loaded
		// synchronously. Otherwise it comes from the common atlas.
		if (CmpManager.isXcmpTcfDialogEnabled())
		{
			loadingAcceptButton = loadXcmpConsentButton(root);
		}
		else
		{
			loadingAcceptButton = atlas.findRegion("loading/but_accept");
		}
		loadingImage = atlas.findRegion("loading/image");
		loadingPixel = atlas.findRegion("loading/pixel");
		loadTopBarIcons(root, atlas);
		loadShopIcons(root, atlas);
		loadPopupIcons(root, atlas);
		loadTempIcons();
		loadActionBarTile();
		loadNinePatches(root);
		loadCupFrames(atlas);
		// Fonts are loaded last and read from root, so the assets queued by loadCommonAtlas are
		// already available at this point.
		fonts.load(root);
		return true;
	}

	/**
	 * Frees the screen loader first, then unloads the atlas and fonts. Unload failures are only
	 * logged, so clear, dispose and the nulling of root.assetManager always run. After this call,
	 * root.assetManager is null until a new GameScreenAssets is constructed.
	 */
	public void disposeAssets(GameContext root)
	{
		fonts.disposeAll();
		// Each icon is checked for null first, because a load that returned false, or never ran,
		// leaves these fields null.
		disposeFileTexture(redCross != null ? redCross.getRegion().getTexture() : null);
		disposeFileTexture(bottomBarBg != null ? bottomBarBg.getRegion().getTexture() : null);
		disposeFileTexture(chevronRight != null ? chevronRight.getRegion().getTexture() : null);
		disposeFileTexture(appIcon != null ? appIcon.getRegion().getTexture() : null);
		disposeFileTexture(actionBarTile);
		disposeFileTexture(hardLevelBgNine);
		disposeFileTexture(actionPanelUnderlayNine);
		disposeFileTexture(buttonBlueNine);
		disposeFileTexture(buttonGreenNine);
		disposeFileTexture(buttonGreenOutlineNine);
		disposeFileTexture(buttonGreenPressNine);
		disposeFileTexture(buttonOutlineNine);
		disposeFileTexture(counterBgNine);
		disposeFileTexture(sectionDefaultNine);
		disposeFileTexture(sectionCleanNine);
		disposeFileTexture(framePeriodNine);
		try
		{
			// unload throws for a file the manager does not hold. The catch lets the rest of the
			// teardown go on, and the font names must match those queued in loadCommonAtlas.
			root.assetManager.unload("atlas/AtlasCommon.atlas");
			if (GameContext.useAtlasFonts)
			{
				root.assetManager.unload("fonts/atlases/semi54.fnt");
				root.assetManager.unload("fonts/atlases/regular34.fnt");
				root.assetManager.unload("fonts/atlases/light40.fnt");
			}
		}
		catch (Exception e)
		{
			GfxUtil.logMessage("disposing atlas error: ".concat(e.getMessage()));
		}
		// clear unloads everything that is still held, including the loading atlas and the XCMP
		// button atlas, neither of which is unloaded by name above.
		root.assetManager.clear();
		root.assetManager.dispose();
		root.assetManager = null;
	}

	/**
	 * Skips null so that callers can pass fields that were never loaded.
	 */
	private static void disposeFileTexture(Texture texture)
	{
		if (texture != null)
		{
			texture.dispose();
		}
	}

	/**
	 * Builds numRows rows of two drawables each, one for atlas index 0 and one for index 1. Row i
	 * uses the number i+1 padded to two digits. For example, i=0 looks up prefix_01 and i=9 looks
	 * up prefix_10.
	 */
	private TextureRegionDrawable[][] loadNumberedRegions(TextureAtlas atlasRef, String namePrefix, int
		numRows)
	{
		TextureRegionDrawable[][] regions = new TextureRegionDrawable[numRows][];
		for (int i = 0; i < numRows; i++)
		{
			regions[i] = new TextureRegionDrawable[2];
			for (int j = 0; j < regions[i].length; j++)
			{
				// From i=9 onward the number i+1 is 10 or more and already has two digits, so no
				// leading zero is added. Numbers of 100 or more would have three digits.
				if (i >= 9)
				{
					regions[i][j] = new TextureRegionDrawable(atlasRef.findRegion(namePrefix + "_" + (i + 1), j));
				}
				else
				{
					regions[i][j] = new TextureRegionDrawable(atlasRef.findRegion(namePrefix + "_0" + (i + 1), j));
				}
			}
		}
		return regions;
	}
}
