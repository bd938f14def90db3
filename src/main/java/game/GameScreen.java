/*
 * Runs one level: it builds the fairy button, background, bottom bar, banner and board, then lets
 * the board's touch handler drive the play through onStateChanged. A win marks the branches, draws
 * the board offscreen into a cached image file and opens WinScreen. While the screen is shown,
 * event-bus handlers restart the level or refresh the bottom bar. Progress is saved to and
 * restored from preferences as JSON keyed by level count. LevelAnalytics reports each try under a
 * UUID held here.
 */
package game;

import app.board.HudPanel;
import app.board.LevelController;
import app.board.MagicButton;
import app.game.Branch;
import app.game.BranchTree;
import app.game.Colors;
import app.game.GameSettings;
import app.game.Highlight;
import app.game.LevelLoader;
import app.game.StateListener;
import app.game2.Config;
import app.game2.GfxUtil;
import app.game2.Logger2;
import app.game2.Prefs;
import app.game2.SupplyManager;
import app.screen.BaseScreen;
import app.screen.TutorialScreen;
import app.screen.WinScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.GLFrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.garvatia.liner.GameContext;
import events.DragEndedEvent;
import events.EventBus;
import events.RewardEvent;

import java.util.HashMap;
import java.util.UUID;

/**
 * Implements StateListener so the board's touch handler, given this screen in initBoard, can call
 * onStateChanged; onBranchChanged and onReset do nothing here.
 */
public class GameScreen extends BaseScreen implements StateListener {
    private BranchTree board;
    private HudPanel banner;
    private LevelController controls;
    private GameBottomBar hud;
    /**
     * Empty until newTryUuid runs, which reportLevelStarted calls from onMenuOpened; reports sent
     * before that carry the empty string.
     */
    private String levelTryUuid = "";
    private GameBackground background;


    private MagicButton fairyButton;

    private final boolean isTutorial;
    private final ShapeRenderer shapeRenderer;

    private LevelAnalytics analytics;
    private final LevelLoader level;
    /**
     * Taken after all setup in the constructor; reportLevelFinished turns the gap between this and
     * the win into seconds.
     */
    private final long startTime;
    /**
     * Created last in the constructor, after the board exists, which is why the methods below
     * check it for null.
     */
    private HintOverlay hintOverlay;

    /**
     * Registered for DragEndedEvent in onShowScreen; each such event restarts the level through
     * resetLevel.
     */
    private EventBus.Subscriber<DragEndedEvent> restartHandler = new EventBus.Subscriber<DragEndedEvent>() {
        @Override
        public void onEvent(DragEndedEvent event) {
            resetLevel();
        }
    };

    /**
     * Refreshes the bottom bar's counts whenever a RewardEvent arrives.
     */
    private EventBus.Subscriber<RewardEvent> hudUpdateHandler = new EventBus.Subscriber<RewardEvent>() {
        @Override
        public void onEvent(RewardEvent event) {
            hud.refreshBottomBar();
        }
    };

    private EventBus.Subscriber<DragEndedEvent> noopHandler = new EventBus.Subscriber<DragEndedEvent>() {
        @Override
        public void onEvent(DragEndedEvent event) {
        }
    };

    private int getBranchCount() {
        return this.board.getBranches().size;
    }

    /**
     * Called from onStateChanged on WIN. Analytics and cleanup run first, then the board is
     * redrawn offscreen and cropped into a cached image file, and the screen switches to WinScreen
     * whether or not the capture worked.
     */
    private void onLevelWin() {
        analytics.reportLevelSucceeded();
        disposeFairy();
        // Only the device-sized fallback buffer needs its image scaled down
        boolean scaleDown = true;
        // Sets the tutorial flag for stored level counts that are powers of two other than 1, such
        // as 2, 4 or 8; onMenuOpened and the SHOW_ERROR case skip the tutorial once this flag is
        // set.
        if (MathUtils.isPowerOfTwo(level.getStoredLevelCount())
                && level.getStoredLevelCount() != 1
                && !Prefs.getBoolean("lock_direction_show" + level.getStoredLevelCount())) {
            Prefs.putBoolean("lock_direction_show" + level.getStoredLevelCount(), true);
        }
        if (hintOverlay != null) {
            // hints_used is 1 when the hint overlay is showing at the moment of winning, otherwise
            // 0.
            analytics.reportLevelFinished(startTime, hintOverlay.isShowing() ? 1 : 0);
        }
        for (int i = 0; i < board.getTiles().size; i++) {
            board.getTiles().get(i).releaseScene();
        }
        // Every branch is flagged with setIncorrect(true) before the capture below, so the cached
        // image is drawn in that state.
        for (int i = 0; i < getBranchCount(); i++) {
            getCell(i).setIncorrect(true);
        }
        if (hintOverlay != null) {
            hintOverlay.cancel();
        }

        Pixmap cacheImage = null;
        GLFrameBuffer<Texture> buffer = null;
        // Crop rectangle in design units: the board's size is capped at the design size and its
        // top-left corner is clamped to the screen.
        int width = (int) Math.min(board.getWidth(), BaseScreen.DESIGN_WIDTH);
        int height = (int) Math.min(board.getHeight(), BaseScreen.DESIGN_HEIGHT);
        int x1 = (int) Math.max(board.getX(), 0.0f);
        // getY(Align.top) is the board's top edge. Subtracting it from the screen height measures
        // that edge from the top, clamped at 0 like x1.
        int y1 = (int) Math.max((BaseScreen.DESIGN_HEIGHT - board.getY(Align.top)), 0.0f);

        try {
            // First choice is a buffer at design size, which matches the crop units directly, so
            // no scaling is needed afterwards.
            buffer = new FrameBuffer(Pixmap.Format.RGB565, (int) BaseScreen.DESIGN_WIDTH, (int) BaseScreen.DESIGN_HEIGHT, false);
            scaleDown = false;
        } catch (Exception ex) {
            // Fallback is a buffer at device size, so the crop rectangle is converted by the
            // device-to-design ratios. For example, a width ratio of 1.5 moves a board at x 40 to
            // x 60. scaleDown stays true on this path.
            try {
                buffer = new FrameBuffer(Pixmap.Format.RGB565, Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), false);
                float widthRatio = Gdx.graphics.getWidth() / BaseScreen.DESIGN_WIDTH;
                float heightRatio = Gdx.graphics.getHeight() / BaseScreen.DESIGN_HEIGHT;
                width = (int) (Math.min(board.getWidth(), BaseScreen.DESIGN_WIDTH) * widthRatio);
                height = (int) (Math.min(board.getHeight(), BaseScreen.DESIGN_HEIGHT) * heightRatio);
                x1 = (int) (Math.max(board.getX(), 0.0f) * widthRatio);
                y1 = (int) (Math.max((BaseScreen.DESIGN_HEIGHT - board.getY(Align.top)), 0.0f) * heightRatio);
            } catch (Exception ignored) {
                // With neither buffer available nothing is captured, and the win screen still
                // opens.
                scaleDown = false;
            }
        }

        if (buffer != null) {
            Texture texture = buffer.getColorBufferTexture();
            texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            buffer.begin();

            // The buffer is cleared to white, then shapes are drawn before sprites, the same
            // layering render uses.
            Gdx.gl.glClearColor(1, 1, 1, 1);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
            shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
            board.draw(shapeRenderer);
            shapeRenderer.end();

            batch.begin();
            board.draw(batch, 1);
            batch.end();

            try {
                // Pixels are read while the buffer is still bound, so this call has to come before
                // buffer.end().
                cacheImage = GfxUtil.createFlippedPixmap(x1, y1, width, height, false);
                buffer.end();
                buffer.dispose();
                // Set to null so the catch below does not end or dispose it a second time.
                buffer = null;
                // Scales the image so its longer side becomes 75% of the matching device
                // dimension. A 600x400 crop on a 1080-wide device gives 810 / 600 = 1.35 and an
                // 810x540 image.
                if (scaleDown) {
                    float areaLimitSize;
                    float side;
                    if (width > height) {
                        areaLimitSize = Gdx.graphics.getWidth() * 0.75f;
                        side = width;
                    } else {
                        areaLimitSize = Gdx.graphics.getHeight() * 0.75f;
                        side = height;
                    }
                    float relScale = areaLimitSize / side;
                    cacheImage = GfxUtil.scalePixmap((int) (width * relScale), (int) (height * relScale), cacheImage);
                }
                // Written to local storage as l0_ plus the level count, so there is one file per
                // level and a later win overwrites it.
                PixmapIO.writeCIM(Gdx.files.local("l0_" + level.getLevelCount() + ".cim"), cacheImage);
            } catch (Exception ex) {
                GfxUtil.logMessage("cache image error " + ex.getMessage());
                // buffer is non-null here only when the failure happened before it was released
                // above.
                if (buffer != null) {
                    buffer.end();
                    buffer.dispose();
                }
            }
            if (cacheImage != null)
                cacheImage.dispose();
        }

        switchTo(new WinScreen(game, level));
    }

    /**
     * Restarts the current try after a DragEndedEvent. The fairy button is removed, input and the
     * timer stop, the controller and hint overlay reset, the fail vibration plays and the state
     * returns to IDLE, which onStateChanged only logs.
     */
    private void resetLevel() {
        disposeFairy();
        controls.setInputEnabled(false);
        controls.stopTimer();
        controls.resetState();
        if (hintOverlay != null) {
            hintOverlay.reset();
        }
        game.eventSender.getVibrationController().vibratePattern(Config.VibrationPatterns.failPattern, 100);
        onStateChanged(GameState.IDLE);
    }

    /**
     * Ads are enabled whenever an ad manager exists, but the banner actor is added only for
     * non-premium play with ads switched on; onPremiumExpired calls this again.
     */
    private void addBanner() {
        Logger2.logDebug("Add banner isPremium " + game.isPremium());
        if (game.adManager != null) {
            game.adManager.setEnabled(true);
        }
        if (!game.isPremium() && GameContext.adsEnabled) {
            banner = new HudPanel(game);
            stage.addActor(banner);
        }
    }

    /**
     * Runs once after initBoard, so background and bottom-bar layout are recomputed with the board
     * already placed.
     */
    private void resetPanels() {
        background.refresh();
        hud.getLayout().invalidateHierarchy();
    }

    /**
     * Needs background and hud from initFairy and initHud, because the board's vertical position
     * is measured from them; controls is created only here, after the board is on the stage.
     */
    private void initBoard() {
        // nextFloat is in [0, 1), so the index stays below the palette length: with 5 colours,
        // 0.93 gives 4.65 and therefore index 4.
        float nextFloat = GfxUtil.getRandom().nextFloat();
        Colors.mainColor = Colors.primaryPalette[(int) (nextFloat * Colors.primaryPalette.length)];
        // Lighter and darker variants of the main colour, shifted by 0.156 on each RGB channel
        // with alpha left unchanged.
        Colors.testPalette2 = new Color(Colors.mainColor).add(0.156f, 0.156f, 0.156f, 0.0f);
        Colors.testPalette3 = new Color(Colors.mainColor).add(-0.156f, -0.156f, -0.156f, 0.0f);
        Colors.testPalette4 = new Color(-858662401);

        this.board = level.getLevelData();
        // Sorting happens before anything else reads the tile list, so the colouring, loadSave's
        // label search and later loops all see it in Y order.
        board.getTiles().sort(BranchTree.Y_COMPARATOR);

        for (int i = 0; i < board.getTiles().size; i++) {
            board.getTiles().get(i).setColor(Colors.mainColor);
            board.getTiles().get(i).playHit(0.3167f);
        }
        loadSave();
        for (int i = 0; i < getBranchCount(); i++) {
            getCell(i).animateHint(0.4767f);
        }
        // Board touch handler with the same simple name, from app.board; setStateListener below
        // routes its state changes to onStateChanged.
        app.board.GameScreen touchHandler = new app.board.GameScreen(game, board);
        board.addListener(touchHandler);

        float y3 = background.getTopY();
        // Centres the board midway between the background's top and the height left after removing
        // the top inset, the banner height (non-premium only) and the bottom bar. If that leaves
        // 1000 and the top is 200, then y2 = 200 + 800 / 2 = 600, raised by 70 to 670.
        float y2 = y3 + (BaseScreen.DESIGN_HEIGHT - GameContext.topInset - (game.isPremium() ? 0.0f : GameContext.bottomBannerHeight) - hud.getLayout().getHeight() - y3) / 2.0f;
        y2 = y2 + 70.0f;

        board.setPosition(BaseScreen.DESIGN_WIDTH / 2.0f, y2, Align.center);
        stage.addActor(board);
        touchHandler.setStateListener(this);
        controls = new LevelController(board, game.assets, stage);
    }

    /**
     * Reads the JSON that saveProgress writes under save_0_ plus the level count; an empty string
     * means there is no save.
     */
    private void loadSave() {
        String saveString = Prefs.getString("save_0_" + level.getLevelCount());
        if (!saveString.isEmpty()) {
            try {
                JsonValue root = new JsonReader().parse(saveString);
                for (int i = 0; i < getBranchCount(); i++) {
                    // Keys are branch indices written as strings, "0", "1" and so on; a missing
                    // key throws and lands in the catch.
                    getCell(i).setLifetime(root.getInt("" + i));
                }
                // Cleared after the lifetimes are restored, so each save is used once; if anything
                // above throws first, the save stays stored.
                Prefs.putString("save_0_" + level.getLevelCount(), "");
                String activeStringId = root.getString("active");
                // The first tile whose label matches the saved active label gets the selector;
                // with no match, no selector is set.
                for (int i = 0; i < board.getTiles().size; i++) {
                    if (board.getTiles().get(i).getLabel().equals(activeStringId)) {
                        board.setSelector(new Highlight(board.getTiles().get(i)));
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Disables ads and removes the banner actor if one was added; with no banner, only the ad
     * manager is switched off.
     */
    private void removeBanner() {
        if (game.adManager != null) {
            game.adManager.setEnabled(false);
        }
        Logger2.logDebug("remove banner null " + (banner == null));
        if (banner != null) {
            banner.remove();
            banner = null;
        }
    }

    private Branch getCell(int index) {
        return this.board.getBranches().get(index);
    }

    public LevelAnalytics getAnalytics() {
        return this.analytics;
    }

    public LevelLoader getLevel() {
        return this.level;
    }

    /**
     * Clears any registrations left from an earlier showing; onShowScreen registers the handlers
     * again.
     */
    @Override
    public void show() {
        super.show();
        unregisterHandlers();
    }

    private void unregisterHandlers() {
        EventBus.unregister(DragEndedEvent.class, restartHandler);
        EventBus.unregister(RewardEvent.class, hudUpdateHandler);
        EventBus.unregister(DragEndedEvent.class, noopHandler);
    }

    @Override
    public void onPurchaseCallback(HashMap<String, String> result) {
        super.onPurchaseCallback(result);
        // The rewarded value is compared, as a string, with two config numbers to pick the prize.
        // A pending fairy reward always takes precedence and is then cleared. Otherwise the first
        // number grants the rewarded hint prize, the second grants one skip, and any other value
        // is only logged.
        if (result.containsKey("rewarded")) {
            if (result.get("rewarded").equals("" + Config.minSkipCount)) {
                if (GameContext.fairyPending) {
                    SupplyManager.addHints(GameSettings.getInstance().getPrizeFairy());
                    GameContext.fairyPending = false;
                } else {
                    SupplyManager.addHints(GameSettings.getInstance().getPrizeRewarded());
                }
                hud.refreshBottomBar();
            } else if (result.get("rewarded").equals("" + Config.initialHintCount)) {
                if (GameContext.fairyPending) {
                    SupplyManager.addHints(GameSettings.getInstance().getPrizeFairy());
                    GameContext.fairyPending = false;
                } else {
                    SupplyManager.addSkips(1);
                }
                hud.refreshBottomBar();
            } else {
                if (GameContext.fairyPending) {
                    SupplyManager.addHints(GameSettings.getInstance().getPrizeFairy());
                    GameContext.fairyPending = false;
                    hud.refreshBottomBar();
                } else {
                    GfxUtil.logMessage("Error in callback in case rewarded.");
                }
            }
        }
    }

    /**
     * Replaces and returns the try id; reportLevelStarted calls this, so every later report of the
     * try shares the id.
     */
    public String newTryUuid() {
        return this.levelTryUuid = UUID.randomUUID().toString();
    }

    public String getLevelTryUuid() {
        return this.levelTryUuid;
    }

    /**
     * Board shapes are drawn before stage.draw so the actors sit on top of them. The white top
     * strip is drawn last so it covers everything under the inset and, without premium, the banner
     * height.
     */
    @Override
    public void render(float delta) {
        if (!transparent) {
            Gdx.gl.glClearColor(Colors.backgroundColor.r, Colors.backgroundColor.g, Colors.backgroundColor.b, 1.0f);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        }
        tickPremiumCheck(delta);
        camera.update();
        batch.setProjectionMatrix(camera.combined);
        stage.act(delta);

        shapeRenderer.setProjectionMatrix(camera.combined);
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        board.draw(shapeRenderer);
        shapeRenderer.end();

        stage.draw();

        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(Color.WHITE);
        // Strip height is the top inset plus the banner height, with the banner part dropped for
        // premium; the strip spans the full width along the top edge.
        float y1 = GameContext.topInset + (game.isPremium() ? 0.0f : GameContext.bottomBannerHeight);
        shapeRenderer.rect(0.0f, BaseScreen.DESIGN_HEIGHT - y1, BaseScreen.DESIGN_WIDTH, y1);
        shapeRenderer.end();
    }

    @Override
    public void hide() {
        unregisterHandlers();
        controls.stopTimer();
        controls.resetState();
        game.eventSender.getVibrationController().vibratePattern(Config.VibrationPatterns.failPattern, 100);
    }

    public void startFairyCooldown() {
        if (fairyButton != null) fairyButton.startCooldown();
    }

    /**
     * Used on win and on restart; unlike startFairyCooldown, which keeps the button, this also
     * removes it and drops the reference.
     */
    public void disposeFairy() {
        if (fairyButton != null) {
            fairyButton.startCooldown();
            fairyButton.clearActions();
            fairyButton.remove();
            fairyButton = null;
        }
    }

    /**
     * Runs first in the constructor because it also creates background, which initHud and
     * initBoard use. divisible is true when the level count is a multiple of
     * Config.skipRewardAmount; a count of 0 always is.
     */
    public void initFairy() {
        int levelCount = level.getLevelCount();
        boolean divisible = levelCount % Config.skipRewardAmount == 0;
        this.background = new GameBackground(game, this, levelCount, divisible);

        // Premium players get no fairy button, so fairyButton stays null and later checks skip it.
        if (!game.isPremium()) {
            fairyButton = new MagicButton(game);
            fairyButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // fairyPending tells onPurchaseCallback that the next rewarded result pays the
                    // fairy prize.
                    fairyButton.startCooldown();
                    GameContext.fairyPending = true;
                    game.eventSender.trackEvent("fairy_btn_clicked", null, false);
                    game.adManager.showAd("fairy_btn", "game");
                }
            });
        }
    }

    /**
     * Must run after initFairy, since it positions background, and before initBoard, which reads
     * the bar's height.
     */
    public void initHud() {
        hud = new GameBottomBar(game, this);
        // Tutorial levels slide the background up from one background-height below into place over
        // 0.3167 s, while the bar animates for the same time.
        if (isTutorial) {
            background.setPosition(0.0f, -background.getHeight());
            background.addAction(Actions.moveTo(0.0f, 0.0f, 0.3167f, Interpolation.linear));
            hud.updatePosition(0.3167f);
        } else {
            background.setPosition(0.0f, 0.0f);
            // In the non-tutorial layout the bar's bottom sits 85% of its height below the line
            // under the top inset and banner, so 15% of the bar reaches above that line.
            float h10 = hud.getLayout().getHeight() * 0.85f;
            float y3 = BaseScreen.DESIGN_HEIGHT - GameContext.topInset - GameContext.bottomBannerHeight - h10;
            hud.getLayout().setPosition(BaseScreen.DESIGN_WIDTH / 2.0f, y3, Align.bottom);
            hud.showHintButton();
            hud.showSkipButton();
        }
        // Added before initBoard adds the board, so the board draws above the background and the
        // bar.
        this.stage.addActor(this.background);
        this.stage.addActor(this.hud.getLayout());
        this.addBanner();
        if (fairyButton != null) {
            fairyButton.onAdded(stage);
        }
    }

    /**
     * Shows the level's hint; false when the level has no solution to show.
     */
    public boolean showHint() {
        return hintOverlay != null && hintOverlay.show();
    }

    /**
     * After a rewarded ad for hints: once the reward has come, the hint is shown and one hint
     * spent.
     */
    public void awaitHintReward() {
        // The stage runs this action on every act(). Returning false keeps it waiting until the
        // reward flag is set; returning true removes it.
        stage.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                if (!GameContext.rewardReceived) return false;
                GameContext.rewardReceived = false;
                // A hint is spent only when one was actually shown.
                if (showHint()) SupplyManager.addHints(-1);
                hud.refreshBottomBar();
                return true;
            }
        });
    }

    public boolean isHintShowing() {
        return hintOverlay != null && hintOverlay.isShowing();
    }

    @Override
    public void onStateChanged(GameState gameState) {
        Logger2.logDebug("GameScreen changeState -> " + gameState);
        switch (gameState) {
            case WIN:
                onLevelWin();
                break;
            case IDLE:
                break;
            case SHOW_ERROR: {
                // Bit 2 of the stored count selects this case, for example counts 2, 3, 6 and 7;
                // the tutorial opens only while its flag is unset.
                if ((level.getStoredLevelCount() & 2) != 0) {
                    if (!Prefs.getBoolean("lock_direction_show" + level.getStoredLevelCount())) {
                        switchTo(new TutorialScreen(game, level.getStoredLevelCount()) {
                            @Override
                            public boolean isBackAllowed() {
                                if (board.getSelector() != null)
                                    board.getSelector().updateFromTile();
                                return super.isBackAllowed();
                            }
                        });
                    }
                }
                break;
            }
            case READY_FOR_END: {
                // Same teardown as disposeFairy, then input is locked and any hint is cancelled.
                if (fairyButton != null) {
                    fairyButton.startCooldown();
                    fairyButton.clearActions();
                    fairyButton.remove();
                    fairyButton = null;
                }
                setInputLocked(true);
                if (hintOverlay != null) {
                    hintOverlay.cancel();
                }
                break;
            }
        }
    }

    @Override
    public void onBranchChanged(Branch branch) {
    }

    @Override
    public void onReset() {
    }

    /**
     * Rebuilds the HUD in its non-tutorial layout. The old layout is removed only when hasParent()
     * is true, but the reference is always replaced.
     */
    public void recreateHud() {
        if (hud != null) {
            Actor layout = hud.getLayout();
            if (layout != null && layout.hasParent()) {
                layout.remove();
            }
            hud = null;
        }
        hud = new GameBottomBar(game, this);
        float h10 = hud.getLayout().getHeight() * 0.85f;
        float y3 = BaseScreen.DESIGN_HEIGHT - GameContext.topInset - GameContext.bottomBannerHeight - h10;
        hud.getLayout().setPosition(BaseScreen.DESIGN_WIDTH / 2.0f, y3, Align.bottom);
        hud.showHintButton();
        hud.showSkipButton();
        stage.addActor(hud.getLayout());
    }

    /**
     * Writes nothing unless a tile is selected, because the save needs its label. The format is
     * what loadSave reads: one lifetime per branch index, the active label and countOfHint 0.
     * Errors are dropped, which leaves any older save in place.
     */
    public void saveProgress() {
        if (board.getSelector() == null) return;

        JsonValue root = new JsonValue(JsonValue.ValueType.object);
        try {
            for (int i = 0; i < getBranchCount(); i++) {
                root.addChild("" + i, new JsonValue(getCell(i).getLifetime()));
            }
            root.addChild("active", new JsonValue(board.getSelector().getTile().getLabel()));
            root.addChild("countOfHint", new JsonValue(0L));
            Prefs.putString("save_0_" + level.getLevelCount(), root.toString());
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onShowScreen() {
        // Registers the three handlers that show and hide remove, then brings the counters in line
        // with the premium state.
        super.onShowScreen();
        EventBus.register(DragEndedEvent.class, restartHandler);
        EventBus.register(RewardEvent.class, hudUpdateHandler);
        EventBus.register(DragEndedEvent.class, noopHandler);

        hud.refreshBottomBar();
        if (game.isPremium()) {
            hud.applyPremium();
            removeBanner();
            hud.hideHintCounter();
            hud.hideSkipCounter();
            // Premium marks both counts with Integer.MAX_VALUE. The checks below treat that value
            // in a non-premium session as left over and restore the defaults.
            SupplyManager.setHintCount(Integer.MAX_VALUE);
            SupplyManager.setSkipCount(Integer.MAX_VALUE);
        }
        if (SupplyManager.getHintCount() >= Integer.MAX_VALUE && !game.isPremium()) {
            SupplyManager.setHintCount(SupplyManager.getDefaultHintCount());
            hud.updateHintCount();
            hud.updateSkipCount();
        }
        if (SupplyManager.getSkipCount() >= Integer.MAX_VALUE && !game.isPremium()) {
            SupplyManager.setSkipCount(SupplyManager.getDefaultSkipCount());
            hud.updateHintCount();
            hud.updateSkipCount();
        }
        // Repeats the counter hiding for premium and drops the fairy button without starting its
        // cooldown.
        if (game.isPremium()) {
            hud.hideHintCounter();
            hud.hideSkipCounter();
            if (fairyButton != null) {
                fairyButton.clearActions();
                fairyButton.remove();
                fairyButton = null;
            }
        }
    }

    /**
     * Leaving saves progress, reports the try end and opens the menu. This always returns false.
     */
    @Override
    public boolean isBackAllowed() {
        Logger2.logWarning(this.getClass().getSimpleName(), "onClose");
        saveProgress();
        analytics.reportLevelEnded();
        if (fairyButton != null)
            fairyButton.clearActions();
        game.openMenuFrom(this, 0, 0);
        return false;
    }

    public boolean isHintActive() {
        if (hintOverlay != null) {
            return hintOverlay.isActive();
        }
        return false;
    }

    @Override
    public void onMenuOpened() {
        // Each call starts a new analytics try with a fresh UUID. The tutorial then opens only for
        // even powers of two (2, 4, 8 and so on) whose flag is still unset; onLevelWin sets that
        // flag.
        super.onMenuOpened();
        analytics.reportLevelStarted();
        if (!MathUtils.isPowerOfTwo(level.getStoredLevelCount())) return;
        if ((level.getStoredLevelCount() & 1) == 0
                && !Prefs.getBoolean("lock_direction_show" + level.getStoredLevelCount())) {
            switchTo(new TutorialScreen(game, level.getStoredLevelCount()));
        }
    }

    @Override
    protected void onPremiumExpired() {
        // Both premium changes rebuild the bar with recreateHud, which always uses the
        // non-tutorial layout.
        super.onPremiumExpired();
        addBanner();
        recreateHud();
    }

    @Override
    protected void onPremiumStarted() {
        super.onPremiumStarted();
        removeBanner();
        recreateHud();
    }

    @Override
    public ScreenType getScreenType() {
        return ScreenType.GAME_SCREEN;
    }

    public GameScreen(GameContext context, LevelLoader level, boolean isTutorial) {
        // Records the level in preferences as last_lv and resets last_lp to 0 before setup. The
        // order of the init calls is fixed: initFairy creates background, initHud needs it and
        // creates the bar, initBoard needs both to place the board, and resetPanels needs all
        // three.
        super(context);
        context.trackDayStreakEvents();
        Prefs.putLong("last_lp", 0L);
        Prefs.putLong("last_lv", level.getLevelCount());
        this.isTutorial = isTutorial;
        this.level = level;
        this.analytics = new LevelAnalytics(context, this);
        this.shapeRenderer = new ShapeRenderer();
        this.shapeRenderer.setAutoShapeType(true);

        initFairy();
        initHud();
        initBoard();
        resetPanels();

        startTime = System.currentTimeMillis();
        // With the debug preference set, any tap on the board forces a win.
        board.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (Prefs.getBoolean("debug")) {
                    onStateChanged(GameState.WIN);
                }
            }
        });

        // hintOverlay comes last because it needs the placed board; until then, the null checks in
        // other methods cover it.
        hintOverlay = new HintOverlay(context, this, board);
        Logger2.logDebug("Play " + level.createLevelInfo());
    }

    @Override
    protected Runnable createRemoveAction(final String placeholderId) {
        return new Runnable() {
            @Override
            public void run() {
                removeBanner();
                game.onPremiumEnabled();
                hud.refreshBottomBar();
            }
        };
    }
}
