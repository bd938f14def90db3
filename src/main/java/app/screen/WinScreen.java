/*
 * Shows a level-complete popup drawn over the screen that was current when it opened, which keeps
 * rendering underneath a black dim that eases up to half opacity. The constructor saves progress
 * flags in Prefs, fires one level-count analytics event, then builds the widgets and schedules a
 * timed entrance: panel, title ribbon, dropping star with confetti, glow, and finally the continue
 * button. Continue loads the first unsolved level after the current one into a new GameScreen,
 * lets ScreenRouter decide whether an interstitial or a router screen comes first, and logs the
 * click. Back skips the level and only runs the router step.
 */
package app.screen;

import com.garvatia.liner.GameContext;
import com.garvatia.liner.GameScreenAssets;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.utils.Align;
import app.analytics.AnalyticsKeys;
import app.bridge.VibrationController;
import app.game.Colors;
import app.game.GameSettings;
import app.game.LevelLoader;
import app.game2.GfxUtil;
import app.game2.LevelKey;
import app.game2.LevelManager;
import app.game2.Prefs;
import app.game2.SoundMaster;
import app.game2.SupplyManager;
import app.game3.LevelInfo;
import app.game3.TextHolder;
import game.GameScreen;
import routing.ScreenResult;
import routing.ScreenRouter;

public class WinScreen extends BaseScreen {

	private LevelLoader levelPack;
	private ShapeRenderer shapeRenderer;

	private float fadeAlpha;
	final int startX = 120;
	private TextButton continueButton;

	private WidgetGroup contentGroup;
	private TextureRegionDrawable winBackground;
	private TextureRegion ribbon;

	private Label titleLabel;
	private Image star;
	/**
	 * Built with initial capacity 1 and max 2; one effect is obtained per reward animation and
	 * drawn by rewardGroup until it completes.
	 */
	private ParticleEffectPool confettiPool;
	private ParticleEffectPool.PooledEffect confetti;
	/**
	 * Never assigned here, so it stays false unless set elsewhere; when true, the star uses the
	 * energy texture, gets a price label, and the win grants hints.
	 */
	private boolean isLastPack;
	private Group rewardGroup;
	private Image overlayWidget;
	private Widget glow;

	public WinScreen(GameContext game, LevelLoader levelPack) {
		super(game);
		GameScreenAssets assets = game.assets;
		winBackground = assets.winBg;
		ribbon = assets.ribbonCenter;
		this.confettiPool = new ParticleEffectPool(assets.confettiParticles, 1, 2);
		this.levelPack = levelPack;
		shapeRenderer = new ShapeRenderer();
		shapeRenderer.setAutoShapeType(true);

		transparent = true;
		// Captured before this screen replaces it, so render can keep drawing the game underneath
		// the transparent popup.
		previousScreen = game.getCurrentScreen();

		initWidgets();
		layoutWidgets();

		// The current level's number is taken from getLevelCount(); the same number is stored as
		// "last_lv", and countSolvedLevels reads these flags back.
		Prefs.putBoolean("level_solved__"
				+ levelPack.getLevelCount(), true);

		Prefs.putLong("last_lp", 0);
		Prefs.putLong("last_lv", levelPack.getLevelCount());
		// Once the next level reaches getRequestTime(), the pack-open flag and the "animation"
		// value are written, but only the first time because the flag guards itself.
		if(levelPack.getLevelCount() + 1 >= levelPack.getRequestTime()) {
			if(!Prefs.getBoolean("levelpack_open_1")) {
				Prefs.putBoolean("levelpack_open_1", true);
				Prefs.putLong("animation", 1);
			}
		}
		// Runs after the solved flag above is written, so the level just won is included in the
		// count.
		checkLevelMilestones();
	}

	private void handleScreenResult(ScreenResult result) {
		// Any routing result other than None records an ad start time before any screen switch.
		if (result != ScreenResult.None) {
			game.adManager.recordStartTime();
		}
	}

	private void handleNextScreen(ScreenResult result) {
		// Only a Screen result moves on to a new ScreenRouter; other results leave the current
		// screen in place.
		if (result == ScreenResult.Screen) {
			BaseScreen nextScreen = new ScreenRouter(game);
			switchTo(nextScreen);
		}
	}

	/**
	 * Starts at -1, so the result is one less than the number of set flags: three solved levels
	 * give 2, and none gives -1. Only indices below LevelManager.getLevelCount() are checked.
	 */
	private int countSolvedLevels() {
		int count = -1;
		for (int i = 0; i < LevelManager.getLevelCount(); ++i) {
			boolean solved = Prefs.getBoolean("level_solved__" + i);
			if (solved) {
				++count;
			}
		}
		return count;
	}

	private void checkLevelMilestones() {
		// Once the top milestone is stored, the count is skipped on later wins.
		if (Prefs.getBoolean("m_level_finished_200")){
			return;
		}
		// Only the highest band reached is checked, so a player who jumps from 35 to 45 gets the
		// 40 event while the 30 event is never sent; each band fires at most once because of its
		// own Prefs flag.
		int res = countSolvedLevels();
		if (res >= 200) {
			if (!Prefs.getBoolean("m_level_finished_200")) {
				String name = "m_level_finished_200";
				Prefs.putBoolean(name, true);
				game.eventSender.trackEvent(name, null, false);
			}
		} else if (res >= 140) {
			if (!Prefs.getBoolean("m_level_finished_140")) {
				String name = "m_level_finished_140";
				Prefs.putBoolean(name, true);
				game.eventSender.trackEvent(name, null, false);
			}
		} else if (res >= 100) {
			if (!Prefs.getBoolean("m_level_finished_100")) {
				String name = "m_level_finished_100";
				Prefs.putBoolean(name, true);
				game.eventSender.trackEvent(name, null, false);
			}
		} else if (res >= 60) {
			if (!Prefs.getBoolean("m_level_finished_60")) {
				String name = "m_level_finished_60";
				Prefs.putBoolean(name, true);
				game.eventSender.trackEvent(name, null, false);
			}
		} else if (res >= 40) {
			if (!Prefs.getBoolean("m_level_finished_40")) {
				String name = "m_level_finished_40";
				Prefs.putBoolean(name, true);
				game.eventSender.trackEvent(name, null, false);
			}
		} else if (res >= 30) {
			if (!Prefs.getBoolean(AnalyticsKeys.mLevelFinished30Key)) {
				String name = AnalyticsKeys.mLevelFinished30Key;
				Prefs.putBoolean(name, true);
				game.eventSender.trackEvent(name, null, false);
			}
		} else if (res >= 20) {
			if (!Prefs.getBoolean("m_level_finished_20")) {
				String name = "m_level_finished_20";
				Prefs.putBoolean(name, true);
				game.eventSender.trackEvent(name, null, false);
			}
		} else {
			checkLevelFinished(res);
		}
	}

	private void checkLevelFinished(int res) {
		// Counts above 18 get no event here, so 19 passes through silently; 11, 13, 15 and 17 are
		// skipped as well, and zero or negative counts still build a name.
		if(res <= 18 && game != null && game.eventSender != null) {
			if(res == 11 || res == 13 || res == 15 || res == 17) {

			} else {
				String name = "m_level_finished_" + res;
				if (!Prefs.getBoolean(name)) {
					Prefs.putBoolean(name, true);
					String name3 = "m_level_finished_" + res;
					game.eventSender.trackEvent(name3, null, false);
				}
			}
		}
	}

	@Override
	public void render(float delta) {
		// The previous screen is drawn first each frame so the dim and the popup are layered on
		// top of it.
		previousScreen.render(delta);
		camera.update();
		batch.setProjectionMatrix(camera.combined);
		shapeRenderer.setProjectionMatrix(camera.combined);
		// Smooth interpolation with alpha 0.1 moves the fade 2.8% of the remaining gap toward 0.5
		// each frame, so from 0 it reaches 0.014; past 0.49 it snaps to exactly 0.5 and stops
		// changing.
		if (fadeAlpha < 0.49f) {
			fadeAlpha = Interpolation.smooth.apply(fadeAlpha, 0.5f, 0.1f);
		} else {
			fadeAlpha = 0.5f;
		}
		// 3042 = GL_BLEND
		Gdx.gl.glEnable(3042);
		shapeRenderer.setProjectionMatrix(batch.getProjectionMatrix());
		shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);

		shapeRenderer.setColor(0f, 0f, 0f, fadeAlpha);
		shapeRenderer.rect(0, 0, DESIGN_WIDTH, DESIGN_HEIGHT);
		shapeRenderer.end();
		Gdx.gl.glDisable(3042);

		// The stage draws after the dim so every popup widget stays at full brightness.
		stage.act(delta);
		stage.draw();
	}

	public void initWidgets() {
		glow = new Widget() {
			@Override
			public void act(float delta) {
				super.act(delta);
				// Rotation grows by 0.3 degrees per act call, so the spin speed follows the frame
				// rate rather than delta.
				setRotation(getRotation() + .3f);
			}

			@Override
			public void draw(Batch batch, float parentAlpha) {
				batch.setColor(1, 1, 1, getColor().a * parentAlpha);
				batch.draw(game.assets.winGlow, getX(), getY(), getOriginX(), getOriginY(),
						getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
			}
		};
		glow.setSize(game.assets.winGlow.getRegionWidth(), game.assets.winGlow.getRegionHeight());
		// A centered origin makes both the spin and the later scale-up pivot on the glow's middle.
		glow.setOrigin(glow.getWidth() / 2f, glow.getHeight() / 2f);
		contentGroup = new WidgetGroup() {

			@Override
			public float getPrefWidth() {
				// Preferred size comes from the background drawable, so pack() in layoutWidgets
				// sizes the panel to the background art.
				return winBackground.getMinWidth();
			}

			@Override
			public float getPrefHeight() {
				return winBackground.getMinHeight();
			}

			@Override
			public void draw(Batch batch, float parentAlpha) {
				// The batch color is saved and restored around the background so the panel's fade
				// alpha does not leak into the children drawn by super.draw.
				float prevColor = batch.getPackedColor();
				batch.setColor(1, 1, 1, getColor().a * parentAlpha);
				winBackground.draw(batch, getX(), getY(), getWidth() * getScaleX(), getHeight()
						* getScaleY());
				batch.setPackedColor(prevColor);


				super.draw(batch, parentAlpha);
			}
		};

		// Transform is on so the popup scale set in layoutWidgets also scales the title, button
		// and star inside.
		contentGroup.setTransform(true);
		// nextFloat() is in [0,1), so the floored product always indexes within winWords; with 5
		// words, 0.99 gives index 4.
		int index = (int) (GfxUtil.getRandom().nextFloat() * TextHolder.winWords.length);
		String text = TextHolder.winWords[index];

		titleLabel = new Label(text, new LabelStyle(game.assets.fonts.semiBold54, Color.WHITE)) {
			@Override
			public float getPrefWidth() {
				return ribbon.getRegionHeight();
			}

			@Override
			public float getPrefHeight() {
				return contentGroup.getPrefHeight() + 10;
			}

			@Override
			public void draw(Batch batch, float parentAlpha) {
				float prevColor = batch.getPackedColor();
				batch.setColor(1, 1, 1, getColor().a * parentAlpha);
				// The ribbon end caps appear only once the title's entrance actions have all
				// finished, so they do not float apart from the ribbon while it scales.
				if (getActions().size == 0) {
					batch.draw(game.assets.ribbonEnd, getX() - game.assets.ribbonEnd.getRegionWidth()
							+ 5, getY() + game.assets.ribbonEnd.getRegionHeight() / 10f,
							game.assets.ribbonEnd.getRegionWidth(),
							game.assets.ribbonEnd.getRegionHeight());
					// The right cap reuses the left texture mirrored by scaleX -1 about its own
					// center, overlapping the ribbon edge by 5 units like the left one.
					batch.draw(game.assets.ribbonEnd, getX(Align.right) - 5,
							getY() + game.assets.ribbonEnd.getRegionHeight() / 10f, game.assets.ribbonEnd.getRegionWidth() / 2f, game.assets.ribbonEnd.getRegionHeight() / 2f,
							game.assets.ribbonEnd.getRegionWidth(),
							game.assets.ribbonEnd.getRegionHeight(), -1, 1, 0);
				}
				batch.draw(ribbon, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), 0);
				batch.setPackedColor(prevColor);
				super.draw(batch, parentAlpha);

			}
		};

		titleLabel.setOrigin(titleLabel.getWidth() / 2f,
				titleLabel.getHeight() / 2f);
		titleLabel.setAlignment(Align.center);
		TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle();
		buttonStyle.up = new TextureRegionDrawable(game.assets.greenButton);
		buttonStyle.font = game.assets.fonts.semiBold42;
		buttonStyle.fontColor = Colors.buttonFontColor;
		buttonStyle.downFontColor = Colors.buttonPressedFontColor;
		continueButton = new TextButton(TextHolder.continueButton, buttonStyle);
		continueButton.setDisabled(false);
		continueButton.setOrigin(continueButton.getWidth() / 2f,
				continueButton.getHeight() / 2f);
		continueButton.addListener(new ClickListener() {

			@Override
			public void touchUp(InputEvent event, float x, float y, int button,
					int pointer) {
				super.touchUp(event, x, y, button, pointer);
				continueButton.setColor(Colors.buttonFontColor);
			}

			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Clicks are ignored while the button is still playing its entrance animation,
				// unless debug mode is on.
				if (continueButton.getActions().size > 0
						&& !GameContext.debugEnabled) {
					return;
				}
				SoundMaster.init();
				game.eventSender.getVibrationController().vibrate(
                        VibrationController.Intensity.Medium);
                ScreenResult result;
                BaseScreen nextScreen;

				// Search for the next level starts just after the one that was won, so
				// already-solved levels further on are passed over by firstUnsolvedFrom.
				int index = levelPack.getLevelCount() + 1;

				LevelKey nextLevelKey = LevelKey.firstUnsolvedFrom(index);
				// This local loader shadows the field; it is saved to the game before the new
				// GameScreen is built from it.
				LevelLoader levelPack = new LevelLoader(LevelInfo.create(nextLevelKey.getIndex()));

				levelPack.saveLevel(game);
				nextScreen = new GameScreen(game, levelPack, false);

                // Routing is resolved before the switch, but the interstitial is decided after it,
                // using the screen just created.
                result = ScreenRouter.resolve(game);
                handleScreenResult(result);

                switchTo(nextScreen);

                // The game-start interstitial is shown only when routing asked for nothing else,
                // the next screen is a game, an ad manager exists and the "is_not_first" flag is
                // set.
                if (result == ScreenResult.None &&
	                    nextScreen.getScreenType() == ScreenType.GAME_SCREEN &&
	                    game.adManager != null &&
	                    Prefs.getBoolean("is_not_first")) {
	                String defaultInterstitialTrigger = "game_start";
	                String placement = "";
	                game.adManager.showInterstitial(defaultInterstitialTrigger, placement);
                }

				// A Screen result switches again to a ScreenRouter, replacing the GameScreen that
				// was just switched to.
				handleNextScreen(result);
				// The event name is the screen type's enum name plus a suffix, so here it is
				// "WIN_SCREEN_btn_continue".
				game.eventSender.trackEvent(getScreenType().name() + "_btn_continue", null, false);
			}

			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int button, int pointer) {
				continueButton.setColor(Colors.buttonPressedFontColor);
				return super.touchDown(event, x, y, button, pointer);
			}
		});
		
		TextButton.TextButtonStyle starStyle = new TextButton.TextButtonStyle();
		starStyle.font = game.assets.fonts.regular34;
		starStyle.fontColor = Colors.starFontColor;
		starStyle.downFontColor = Colors.starPressedFontColor;
		// The variable named startRegion is the star texture; the energy star is used only for the
		// last pack.
		TextureRegion startRegion = game.assets.starNoShadow;
		if (isLastPack) {
			startRegion = game.assets.starEnergy;
		}
		star = new Image(startRegion) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				// Over the normal star, starWhite is layered with opacity (1 minus the star's
				// alpha) times its scale capped at 1, then the batch color is reset to white.
				if (!isLastPack) {
					float scale = Math.min(getScaleX(), 1);
					batch.setColor(1, 1, 1, getColor().a * scale);
					super.draw(batch, parentAlpha);

					batch.setColor(1, 1, 1, (1 - getColor().a) * scale);
					batch.draw(game.assets.starWhite, getX(), getY(),
							getOriginX(), getOriginY(), getWidth(), getHeight(),
							getScaleX(), getScaleY(), 0);
					batch.setColor(Color.WHITE);
				} else {
					super.draw(batch, parentAlpha);
				}
			}
		};
		star.setAlign(Align.bottom);
		star.setOrigin(star.getWidth() / 2f, 0f);

		rewardGroup = new Group() {

			@Override
			public void draw(Batch batch, float parentAlpha) {
				// Confetti is drawn before super.draw, so it sits behind the star in the parent
				// group's coordinates, which is why its position is set from rewardGroup's
				// position in that parent.
				if (confetti != null && !confetti.isComplete()) {
					confetti.draw(batch, Gdx.graphics.getDeltaTime());
				}
				super.draw(batch, parentAlpha);

			}
		};
		rewardGroup.setSize(star.getWidth(), star.getHeight());
		rewardGroup.setOrigin(rewardGroup.getWidth() / 2f, 0f);

		rewardGroup.addActor(star);

		if (isLastPack) {
			LabelStyle priceLabelStyle = new LabelStyle();
			priceLabelStyle.fontColor = Color.WHITE;
			priceLabelStyle.font = game.assets.fonts.semiBold54;
			Label priceLabel = new Label(GameSettings.getInstance().getPriceForWin() + " ",
					priceLabelStyle);
			priceLabel.setOrigin(Align.center);
			priceLabel.setPosition(rewardGroup.getWidth() / 2f,
					rewardGroup.getHeight() / 2f, Align.center);
			rewardGroup.addActor(priceLabel);
		}
	}

	public void layoutWidgets() {
		// Children are cleared first so that calling layoutWidgets again does not add the title
		// and button twice.
		contentGroup.clearChildren();
		contentGroup.pack();
		float scale = getScale();
		// Panel size stays unscaled, so the on-screen width and height below are computed by
		// multiplying by the scale.
		contentGroup.setScale(scale);
		titleLabel.setPosition(contentGroup.getWidth() / 2f,
				titleLabel.getHeight() * 1f, Align.center);
		continueButton.setPosition(contentGroup.getPrefHeight() / 2f,
				contentGroup.getPrefWidth() - 50, Align.top);
			
		contentGroup.addActor(titleLabel);
		contentGroup.addActor(continueButton);

		float cw = contentGroup.getWidth() * scale;
		float ch = contentGroup.getHeight() * scale;

		// The panel starts 30 units above center, and the 30-unit downward move in its entrance
		// ends it exactly centered.
		contentGroup.setPosition((DESIGN_WIDTH - cw) / 2f,
				(DESIGN_HEIGHT - ch) / 2f + 30);
		
		// The glow is centered on the panel's bottom edge and added before the panel, so it draws
		// behind it.
		glow.setPosition(DESIGN_WIDTH / 2f, contentGroup.getY(), Align.center);
		stage.addActor(glow);
		glow.layout();
		stage.addActor(contentGroup);
		contentGroup.setColor(1, 1, 1, 0);
		// Panel timeline: a 0.5 s slide and fade, then the win sound and optional overlay, then
		// after 0.13 s the star group is attached at about 0.63 s.
		contentGroup.addAction(Actions.sequence(
				Actions.parallel(
						Actions.moveBy(0, -30, .5f, Interpolation.pow2Out),
						Actions.fadeIn(.5f)
						),
				Actions.run(new Runnable() {

					@Override
					public void run() {
						SoundMaster.playAt(game.eventSender, SoundMaster.WIN);

						if (overlayWidget != null) {
							stage.addActor(overlayWidget);
						}
					}
				}), Actions.delay(.13f), Actions
				.run(new Runnable() {

					@Override
					public void run() {

						rewardGroup.setPosition(contentGroup.getPrefHeight() / 2f,
								-rewardGroup.getHeight() * .3f, Align.bottom);
						// The reward group's actions only start running once it is added here,
						// since actors act only while on the stage.
						contentGroup.addActor(rewardGroup);
					}
				})));

		titleLabel.setFontScale(1f);
		titleLabel.setColor(1, 1, 1, 0);
		// The title waits 0.1333 s, grows to 1.05 wide over 0.4 s while fading in from 0.2333 s,
		// then settles back over 0.17 s, ending near 0.70 s.
		titleLabel.addAction(Actions.sequence(
				Actions.delay(0.1333f),
				Actions.parallel(
						Actions.scaleTo(1.05f, 1, 0.4f, Interpolation.pow2),
						Actions.sequence(
								Actions.delay(0.1f),
								Actions.fadeIn(0.4f))
				),
				Actions.scaleTo(1, 1, 0.17f, Interpolation.pow2In)
		));

		rewardGroup.setScale(.5f);
		rewardGroup.setColor(1, 1, 1, 0);
		// Star timeline after attach: drop by 0.8 of its height while fading and growing to 0.62
		// over 0.13 s, pop to 1.2 and move up over 0.24 s each, pause 0.24 s, grant hints, start
		// confetti, settle to 0.95, then reset to full scale.
		rewardGroup.addAction(Actions.sequence(Actions.parallel(
				Actions.moveBy(0.f, -rewardGroup.getHeight() * 0.8f,
						0.13f),
				Actions.fadeIn(0.13f),
				Actions.scaleTo(.62f, .62f, 0.13f)), Actions
				.sequence(Actions.scaleTo(1.2f, 1.2f, 0.24f),
						Actions.moveToAligned(
								contentGroup.getPrefHeight() / 2f,
								rewardGroup.getHeight() * 0.3f, Align.top,
								0.24f), Actions
								.delay(0.24f),
								Actions.run(new Runnable() {

									@Override
									public void run() {
										if(previousScreen.getScreenType() == ScreenType.GAME_SCREEN && isLastPack) {
											// Hints are granted only when the popup opened over a
											// game screen and the pack is the last one.
											SupplyManager.addHints(GameSettings.getInstance().getPriceForWin());
										}
									}
								})),
				Actions.parallel(
						Actions.run(new Runnable() {
							
							@Override
							public void run() {
								confetti = confettiPool.obtain();
								
								confetti.setPosition(rewardGroup.getX(Align.center), rewardGroup.getY(Align.center));
								
								confetti.start();
							}
						}),
						Actions.fadeIn(.1f),
						Actions.scaleTo(.95f, .95f, .1f)
								), Actions.run(new Runnable() {

							@Override
							public void run() {
								// The shadowed star texture may change the image size, so the
								// group is resized before its origin is re-centered.
								if (!isLastPack) {
									star.setDrawable(new TextureRegionDrawable(game.assets.starShadow));
									rewardGroup.setSize(star.getWidth(), star.getHeight());
								}
								rewardGroup.setOrigin(rewardGroup.getWidth() / 2f,
										rewardGroup.getHeight() / 2f);
								rewardGroup.setColor(1, 1, 1, 1);
								rewardGroup.setScale(1, 1);
							}
						})));
		 glow.setColor(1, 1, 1, 0);
		 glow.setScale(.2f);
		 // The glow appears at about 0.97 s, growing to the panel's scale so it matches the popup
		 // size.
		 glow.addAction(Actions.sequence(
				 Actions.delay(0.9667f),
				 Actions.parallel(Actions.scaleTo(contentGroup.getScaleX(), contentGroup.getScaleY(), 0.2f), Actions.fadeIn(0.2f))));
		 continueButton.setScale(.9f);
		 continueButton.setColor(new Color(1, 1, 1, 0));
		 // The button becomes visible only after 1.166 s and finishes at about 1.47 s; until then
		 // the click guard above ignores taps.
		 continueButton.addAction(Actions.sequence(Actions
			 .delay(1.166f), Actions.parallel(Actions.fadeIn(0.3f),
									Actions.scaleTo(1f, 1f, 0.3f))));
	}

	@Override
	public boolean isBackAllowed() {
		// The confetti is returned to the pool before leaving; returning false keeps the default
		// back handling from running.
		if(confetti != null) {
			confetti.free();
		}
		SoundMaster.init();
		ScreenResult result = ScreenRouter.resolve(game);
		handleScreenResult(result);

		handleNextScreen(result);
		return false;
	}

	@Override
	protected boolean usesPopupScale() {
		return true;
	}

	@Override
	public void dispose() {
		super.dispose();
		shapeRenderer.dispose();
	}

	@Override
	public void onMenuOpened() {
		super.onMenuOpened();
		if (game.adManager != null) {
			String defaultInterstitialTrigger = "game_complete";
			// The ad placement is the name of the screen this popup covers, with "game_complete"
			// as the trigger.
			String placement = getPreviousScreenName();
			game.adManager.showInterstitial(defaultInterstitialTrigger, placement);
		}
		game.eventSender.trackEvent("win_screen_shown", null, false);
	}

	@Override
	public ScreenType getScreenType() {
		return ScreenType.WIN_SCREEN;
	}
}
