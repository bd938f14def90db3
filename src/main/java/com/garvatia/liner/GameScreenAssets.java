package com.garvatia.liner;

import com.badlogic.gdx.Gdx;

import app.consent2.CmpManager;
import app.fonts.FontManager;
import app.game2.GfxUtil;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import graphics.BiddingCallback;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import graphics.Vertex;

import j0.GameCallback;

import j1.TextureHolder;

import k0.AdsListeners;
import k0.FontLoader;

import k1.ObjectArray;

import com.badlogic.gdx.files.FileHandle;

import p0.BannerListener;

/**
 * Holds every sprite, texture, nine-patch and particle effect the screens draw. Most come from the
 * common atlas and the rest from standalone files. Fields stay null until loadGameAssets succeeds.
 */
public class GameScreenAssets
{
	public Vertex backIcon, hintIcon, hintIconPopupTwo, skipIcon, skipIconPopup;
	public Vertex replayButton, undoButton, backButton, gameCupButton;
	public Vertex gemImage, levelStar, crossIcon;
	public Vertex skipPlateCircle, skipPlateCenter, skipPlateCorner;
	public Vertex bulbIcon, bulbTwoIcon;
	public Vertex skipTwoIcon;
	public Vertex shopSkipIcon;
	public Vertex adIcon, settingsIcon, shopIcon, noAdsIcon, noAdsIconPopup, nextIcon;
	public Vertex itemBg, sectionBgBlue, shopButton;
	/**
	 * The spare sprites and spareIcon are never assigned in this class and stay null unless set
	 * elsewhere.
	 */
	public Vertex spareSprite1 = null;
	public Vertex spareSprite2 = null;
	public Vertex spareSprite3 = null;
	public Vertex spareSprite4 = null;
	public Vertex spareSprite5 = null;
	public Vertex spareSprite6 = null;
	public Vertex spareSprite7 = null;
	public Vertex spareSprite8 = null;
	public Vertex spareSprite9 = null;
	public Vertex spareSprite10 = null;
	public Vertex spareSprite11 = null;
	public Vertex spareSprite12 = null;
	public Vertex spareSprite13 = null;
	public Vertex spareSprite14 = null;
	public Vertex spareSprite15 = null;
	public Vertex spareSprite16 = null;
	public Vertex spareSprite17 = null;
	public Vertex spareSprite18 = null;
	public Vertex spareSprite19 = null;
	public Vertex spareSprite20 = null;
	public Vertex spareSprite21 = null;
	public TextureHolder appIcon;
	public TextureHolder spareIcon = null;
	public Vertex handImage;
	public Vertex loadingAcceptButton;
	/**
	 * Indexed [cup][frame]. loadCupFrames fills 12 rows of two frames each.
	 */
	public TextureHolder[][] cupFrames;
	public Vertex topButton, actionPanelButton;
	public Vertex actionPanelUnderlay;
	public Vertex diamondIcon, checkIcon;
	public BannerListener actionBarTile;
	public Vertex loadingImage, loadingPixel, loadingBgIpad, loadingBgIphone;
	// nine patches
	public BannerListener hardLevelBgNine;
	public BannerListener actionPanelUnderlayNine;
	public BannerListener buttonBlueNine;
	public BannerListener interstitialManager;
	public BannerListener buttonGreenOutlineNine;
	public BannerListener buttonGreenPressNine;
	public BannerListener buttonOutlineNine;
	public BannerListener counterBgNine;
	public BannerListener sectionDefaultNine;
	public BannerListener sectionCleanNine;
	public BannerListener framePeriodNine;
	// sub icons
	public Vertex popupGeneric;
	public Vertex rewardIcon;
	public Vertex framePeriod;
	public FontManager screenLoader = new FontManager();
	public Vertex counterBg;
	//temp
	public TextureHolder redCross;
	public TextureHolder chevronRight;
	public TextureHolder bottomBarBg;
	public Vertex dotImage;
	// game screen sprites
	public Vertex circleButton;
	public Vertex gameArrow;
	public Vertex numberLines;
	public Vertex hintButton, moreButton;
	public Vertex skipHighlight;
	public Vertex hintIndicator;
	public Vertex arrowIos;
	public Vertex remAdBg;
	public Vertex remAdButton;
	public Vertex fairyButton;
	public Vertex fairyButtonTimer;
	//pp
	public Vertex getEnergyBg;

	//win
	public Vertex ribbonCenter, ribbonCenterBig;
	public TextureHolder winBg;
	public TextureHolder winBgBig;
	public Vertex ribbonEnd, greenButton;
	public Vertex starShadow, starNoShadow, starWhite, starEnergy, winGlow;
	public Vertex rateBg;
	public Vertex winLoader;

	// daily bonus screen
	public Vertex whitePlate, redButton, dailyBonusGlow;
	public Vertex dailyHint, dailyHintWhite;

	//level pack
	public Vertex levelLock;
	public Vertex levelPackPlate;
	public Vertex levelPackCupButton;
	public Vertex frameUnlock;
	public Vertex frameLock;
	public Vertex selectPlayIcon, selectPlayCircle;
	public Vertex frameUnlockStar;
	public Vertex dailyChallengePlate;
	public Vertex comingSoonBadge;
	/**
	 * Sized to the number of matching atlas regions, so it is zero-length when the atlas has none.
	 */
	public Vertex[] patternPlates;
	public Vertex[] unopenCovers;
	public Vertex arrowRight, arrowLeft, selector;
	public Vertex circleUnderCup, playButton;
	//particle effects
	public ParticleEffect finishParticles;
	public ParticleEffect connectParticles;
	public ParticleEffect dailyBonusParticles;
	public ParticleEffect confettiParticles;
	public ParticleEffect unlockCupParticles;
	public ParticleEffect unlockPackParticles;

	/**
	 * Replaces root.gameRef with a new asset manager and registers it with BannerListener. This
	 * must run before loadCommonAtlas or loadLoadingAtlas, which queue into root.gameRef. It is
	 * also needed again after disposeAssets nulls that field.
	 */
	public GameScreenAssets(GameContext root)
	{
		root.gameRef = new GameCallback();
		BannerListener.setAssetManager(root.gameRef);
		root.interstitialListener = new AdsListeners.LoadParams(true);
		root.bannerListener = new AdsListeners.LoadParams(true);
	}

	private void loadPopupIcons(GameContext root, BiddingCallback atlas)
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

	private void loadCupFrames(BiddingCallback atlas)
	{
		// Loads regions cup_01 to cup_12, two indexed frames per cup.
		cupFrames = loadNumberedRegions(atlas, "level_pack_screen/cups/cup", 12);
	}

	private void loadTempIcons()
	{
		// These icons are separate files, not atlas regions. Each one gets the same Linear filter
		// and setWrap(false, true) call, so a new icon here should repeat all three steps.
		var tmpFilter = BannerListener.TextureFilter.Linear;
		redCross = new TextureHolder(new Vertex(new BannerListener(Gdx.files.internal("temp/red_cross.png"))));
		redCross.getVertex().getSettings().setFilter(tmpFilter, tmpFilter);
		redCross.getVertex().setWrap(false, true);
		bottomBarBg = new TextureHolder(new Vertex(new BannerListener(Gdx.files.internal("temp/bottomBarBg2.png"))));
		bottomBarBg.getVertex().getSettings().setFilter(tmpFilter, tmpFilter);
		bottomBarBg.getVertex().setWrap(false, true);
		chevronRight = new TextureHolder(new Vertex(new BannerListener(Gdx.files.internal("temp/chevron_r.png"))));
		chevronRight.getVertex().getSettings().setFilter(tmpFilter, tmpFilter);
		chevronRight.getVertex().setWrap(false, true);
		appIcon = new TextureHolder(new Vertex(new BannerListener(Gdx.files.internal("temp/app_icon.png"))));
		appIcon.getVertex().getSettings().setFilter(tmpFilter, tmpFilter);
		appIcon.getVertex().setWrap(false, true);
	}

	private void loadActionBarTile()
	{
		actionBarTile = new BannerListener(Gdx.files.internal("tiled/actionbar_tile.png"));
		// This tile uses Nearest filtering, unlike the Linear filtering on the temp icons.
		var tmpFilter = BannerListener.TextureFilter.Nearest;
		actionBarTile.setFilter(tmpFilter, tmpFilter);
	}

	/**
	 * Only queues the atlas and fonts without blocking. loadGameAssets finishes the queue later.
	 * The fonts are queued only when GameContext.isHidden. disposeAssets unloads the same three
	 * files under the same flag, so both lists must change together.
	 */
	public static void loadCommonAtlas(GameContext root)
	{
		root.gameRef.load("atlas/AtlasCommon.atlas", BiddingCallback.class, root.interstitialListener);
		if (GameContext.isHidden)
		{
			FontLoader.FontLoaderParams fontParams = new FontLoader.FontLoaderParams();
			fontParams.minFilter = BannerListener.TextureFilter.MipMapLinearLinear;
			fontParams.magFilter = BannerListener.TextureFilter.Linear;
			fontParams.genMipMaps = true;      // activate mip mapping
			fontParams.flip = true;
			root.gameRef.load("fonts/atlases/semi54.fnt", BitmapFont.class, fontParams);
			root.gameRef.load("fonts/atlases/regular34.fnt", BitmapFont.class, fontParams);
			root.gameRef.load("fonts/atlases/light40.fnt", BitmapFont.class, fontParams);
		}
	}

	/**
	 * Blocks until this atlas, and anything else already queued, finishes loading. Any exception
	 * is logged and null is returned, so the consent button can be null when the XCMP dialog is
	 * enabled.
	 */
	private static Vertex loadXcmpConsentButton(GameContext root)
	{
		try
		{
			root.gameRef.load("atlas/AtlasXCmpBtn.atlas", BiddingCallback.class, root.interstitialListener);
			root.gameRef.finishLoading();
			// Get the atlas and then get the region
			BiddingCallback atlas = root.gameRef.get("atlas/AtlasXCmpBtn.atlas", BiddingCallback.class);
			return atlas.findRegion("but_accept_xcmp");
		}
		catch (Exception e)
		{
			GfxUtil.logMessage("initBntConsentForXCMP error: " + e.getLocalizedMessage());
		}
		return null;
	}

	/**
	 * Blocks until the loading atlas is ready, so the caller can use it right after this returns.
	 */
	public static void loadLoadingAtlas(GameContext root)
	{
		root.gameRef.load("atlas/AtlasLoad.atlas", BiddingCallback.class, root.interstitialListener);
		root.gameRef.finishLoading();
	}

	/**
	 * Every effect takes its particle images from the common atlas under the "particle/" prefix.
	 * Only the confetti effect is reset after loading.
	 */
	private void loadParticleEffects(BiddingCallback atlas)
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

	private void loadTopBarIcons(GameContext root, BiddingCallback atlas)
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

	private void loadShopIcons(GameContext root, BiddingCallback atlas)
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

	public void loadNinePatches(GameContext root)
	{
		hardLevelBgNine = new BannerListener(Gdx.files.internal("nine_patch/hard_level_bg.9.png"));
		actionPanelUnderlayNine = new BannerListener(Gdx.files.internal("nine_patch/action_panel_underlay.9.png"));
		buttonBlueNine = new BannerListener(Gdx.files.internal("nine_patch/button_m_blue.9.png"));
		interstitialManager = new BannerListener(Gdx.files.internal("nine_patch/button_m_green.9.png"));
		buttonGreenOutlineNine = new BannerListener(Gdx.files.internal("nine_patch/button_m_green_o.9.png"));
		buttonGreenPressNine = new BannerListener(Gdx.files.internal("nine_patch/button_m_green_o_press.9.png"));
		buttonOutlineNine = new BannerListener(Gdx.files.internal("nine_patch/button_m_outline.9.png"));
		counterBgNine = new BannerListener(Gdx.files.internal("nine_patch/counter_bg.9.png"));
		sectionDefaultNine = new BannerListener(Gdx.files.internal("nine_patch/section_bg_default.9.png"));
		sectionCleanNine = new BannerListener(Gdx.files.internal("nine_patch/section_bg_clean.9.png"));
		framePeriodNine = new BannerListener(Gdx.files.internal("nine_patch/frame_period.9.png"));
	}

	/**
	 * Returns false only when the common atlas cannot be fetched. This happens before any field is
	 * assigned, so a false result leaves every field as it was. Returns true once everything is
	 * assigned.
	 */
	public boolean loadGameAssets(GameContext root)
	{
		// Forces the asynchronous load started by loadCommonAtlas to finish before get is called.
		// If the atlas was never queued, get throws and the method returns false.
		if (!root.gameRef.isLoaded("atlas/AtlasCommon.atlas"))
		{
			root.gameRef.finishLoading();
		}
		BiddingCallback atlas;
		try
		{
			atlas = root.gameRef.get("atlas/AtlasCommon.atlas", BiddingCallback.class);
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
		winBg = new TextureHolder(atlas.findRegion("win_screen/bg"));
		winBgBig = new TextureHolder(atlas.findRegion("win_screen/bg_big"));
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

		// The regions are copied into a plain array and the temporary list is cleared afterwards.
		// For example, three "pattern" regions give patternPlates of length 3.
		ObjectArray patternsArray = atlas.findRegions("level_pack_screen/pattern");
		patternPlates = new Vertex[patternsArray.size];
		for (int i = 0; i < patternPlates.length; i++)
		{
			patternPlates[i] = (Vertex) patternsArray.get(i);
		}
		patternsArray.clear();

		ObjectArray covers = atlas.findRegions("level_pack_screen/unopen_cover");
		unopenCovers = new Vertex[covers.size];
		for (int i = 0; i < unopenCovers.length; i++)
		{
			unopenCovers[i] = (Vertex) covers.get(i);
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
		// The XCMP path loads a separate atlas and may leave loadingAcceptButton null. The other
		// path reads the button from the common atlas.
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
		// Runs last, after all atlas regions, files and nine-patches are assigned.
		screenLoader.load(root);
		return true;
	}

	/**
	 * Frees the screen loader first, then unloads the atlas and fonts. Unload failures are only
	 * logged, so clear, dispose and the nulling of root.gameRef always run. After this call,
	 * root.gameRef is null until a new GameScreenAssets is constructed.
	 */
	public void disposeAssets(GameContext root)
	{
		screenLoader.disposeAll();
		disposeFileTexture(redCross != null ? redCross.getVertex().getSettings() : null);
		disposeFileTexture(bottomBarBg != null ? bottomBarBg.getVertex().getSettings() : null);
		disposeFileTexture(chevronRight != null ? chevronRight.getVertex().getSettings() : null);
		disposeFileTexture(appIcon != null ? appIcon.getVertex().getSettings() : null);
		disposeFileTexture(actionBarTile);
		disposeFileTexture(hardLevelBgNine);
		disposeFileTexture(actionPanelUnderlayNine);
		disposeFileTexture(buttonBlueNine);
		disposeFileTexture(interstitialManager);
		disposeFileTexture(buttonGreenOutlineNine);
		disposeFileTexture(buttonGreenPressNine);
		disposeFileTexture(buttonOutlineNine);
		disposeFileTexture(counterBgNine);
		disposeFileTexture(sectionDefaultNine);
		disposeFileTexture(sectionCleanNine);
		disposeFileTexture(framePeriodNine);
		try
		{
			root.gameRef.unload("atlas/AtlasCommon.atlas");
			if (GameContext.isHidden)
			{
				root.gameRef.unload("fonts/atlases/semi54.fnt");
				root.gameRef.unload("fonts/atlases/regular34.fnt");
				root.gameRef.unload("fonts/atlases/light40.fnt");
			}
		}
		catch (Exception e)
		{
			GfxUtil.logMessage("disposing atlas error: ".concat(e.getMessage()));
		}
		root.gameRef.clear();
		root.gameRef.dispose();
		root.gameRef = null;
	}

	private static void disposeFileTexture(com.badlogic.gdx.graphics.Texture texture)
	{
		if (texture != null)
		{
			texture.dispose();
		}
	}

	/**
	 * Builds numRows rows of two regions each, taking the frame index j from the atlas. Row
	 * numbers are 1-based and zero-padded below 10. For example, i = 0 gives "prefix_01", i = 8
	 * gives "prefix_09" and i = 9 gives "prefix_10".
	 */
	private TextureHolder[][] loadNumberedRegions(BiddingCallback atlasRef, String namePrefix, int
		numRows)
	{
		TextureHolder[][] regions = new TextureHolder[numRows][];
		for (int i = 0; i < numRows; i++)
		{
			regions[i] = new TextureHolder[2];
			for (int j = 0; j < regions[i].length; j++)
			{
				if (i >= 9)
				{
					regions[i][j] = new TextureHolder(atlasRef.findRegion(namePrefix + "_" + (i + 1), j));
				}
				else
				{
					regions[i][j] = new TextureHolder(atlasRef.findRegion(namePrefix + "_0" + (i + 1), j));
				}
			}
		}
		return regions;
	}
}
