/*
 * Builds the in-game bottom bar of round buttons for hints, skipping and, for non-premium players,
 * removing ads, and handles their clicks. The constructor creates the buttons first and then lays
 * them out in a centered HorizontalGroup inside a scaled Table backed by bottomBarBg. Hint and
 * skip clicks spend counts from SupplyManager when any are left, or else request a rewarded ad.
 * Premium status is read from screen.isPremium() on each call. updatePosition slides the bar down
 * from the top edge and then reveals the counters, while resetPosition snaps it into place only
 * when no action is running. Skipping loads the first unsolved level after the current one into a
 * new GameScreen.
 */
package game;

import com.garvatia.liner.GameContext;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import app.board.AdCounterButton;
import app.board.PieceEditor;

import java.util.HashMap;

import app.game.LevelLoader;
import app.game.StateListener;
import app.game2.Config;
import app.game2.GfxUtil;
import app.game2.Logger2;
import app.game2.LevelKey;
import app.game2.Prefs;
import app.game2.SoundMaster;
import app.game2.SupplyManager;
import app.game3.LevelInfo;
import app.game3.TextHolder;
import app.bridge.Condition;
import app.bridge.VibrationController;
import app.screen.BaseScreen;
import app.ui.scene.StoreScreen;

/**
 * Bottom bar with Hint, Skip, and Remove Ads buttons.
 */
public class GameBottomBar {

    /**
     * Shared context that supplies assets, the ad manager, the event sender and premium status;
     * gameState is the running game screen the bar acts on.
     */
    private final GameContext screen;
    private final GameScreen gameState;

    /**
     * Root Table handed out by getLayout; buildLayout creates a new one on every call, while
     * bottomBarGroup is reused.
     */
    private Table layout;
    private HorizontalGroup bottomBarGroup;

    // Hint button
    private AdCounterButton hintButton;
    // Skip button
    private AdCounterButton skipButton;

    /**
     * Created only when ads were shown at construction time, so it stays null for premium players;
     * applyPremium checks for that.
     */
    private PieceEditor removeAdsButton;

    /**
     * Order matters: buildLayout adds the buttons to the group, so they must exist first.
     */
    public GameBottomBar(GameContext screen, GameScreen gameState) {
        this.screen = screen;
        this.gameState = gameState;
        createButtons();
        buildLayout();
    }

    private static String gameScreenName() {
        return BaseScreen.ScreenType.GAME_SCREEN.name();
    }

    /**
     * The Condition reads gameState.isHintActive() each time it is evaluated; it and the trailing
     * 1 are passed through to AdCounterButton.
     */
    private void createHintButton() {
        hintButton = AdCounterButton.create(
            screen,
            gameState,
            new Condition() {
                @Override
                public boolean condition() {
                    return gameState.isHintActive();
                }
            },
            screen.assets.circleButton,
            screen.assets.hintIcon,
            1);
        hintButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent actor, float x, float y) {
                onHintClick(actor, x, y);
            }
        });
    }

    private void onHintClick(InputEvent actor, float x, float y) {
        if (app.board.GameScreen.isInputLocked()) {
            return;
        }
        // Every accepted click is tracked, before any branch decides whether a hint is spent.
        screen.eventSender.trackEvent(gameScreenName() + "_btn_hint", null, false);

        // Only a non-premium player with no active hint spends from the hint supply; premium
        // players, or a hint already active, fall to the else branch and call showHint without
        // touching counts.
        if (!screen.isPremium() && !gameState.isHintActive()) {
            Prefs.putBoolean("used_hint", true);
            if (SupplyManager.getHintCount() > 0) {
                SoundMaster.playAt(screen.eventSender, SoundMaster.HINT);

                // A hint is deducted only when showHint returns true. With 2 hints, a successful
                // click leaves 1 and updates the button; on false the count stays at 2.
                if (gameState.showHint()) {
                    SupplyManager.addHints(-1);
                    hintButton.setCount(SupplyManager.getHintCount());
                } else if (GameContext.debugEnabled) {
                    screen.eventSender.showToast("Graph is incorrect, solving is impossible");
                }
            } else {
                // No hints left: a rewarded ad is requested instead of showing a hint.
                Prefs.setRewardTag(Config.minSkipCount);
                screen.eventSender.trackEvent(gameScreenName() + "_watch_rewarder", null, false);

                if (screen.adManager.isAdReady("hint_btn")) {
                    screen.adManager.showAd("hint_btn",
                        "game");
                    // rewardReceived is cleared after the ad is requested, and gameState is then
                    // set to wait for the hint reward.
                    GameContext.rewardReceived = false;
                    gameState.awaitHintReward();
                } else {
                    // When no ad is ready, the ad manager is asked to refresh and the player sees
                    // a toast; no hint is given.
                    screen.adManager.refreshAd();
                    screen.eventSender.showToast(TextHolder.noAdAvailable);
                }
            }
        } else {
            gameState.showHint();
            SoundMaster.playAt(screen.eventSender, SoundMaster.HINT);
        }
    }

    private void createSkipButton() {
        skipButton = AdCounterButton.create(
            screen,
            gameState,
            new Condition() {
                @Override
                public boolean condition() {
                    return screen.isPremium();
                }
            },
            screen.assets.circleButton,
            screen.assets.skipIcon,
            2);
        skipButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent actor, float x, float y) {
                onSkipClick(actor, x, y);
            }
        });
    }

    /**
     * Evaluated at each call, so it tracks the current premium state rather than the state at
     * construction.
     */
    private boolean shouldShowAds() {
        return !screen.isPremium();
    }

    /**
     * Premium players skip directly; everyone else spends a skip or is offered a rewarded ad.
     */
    private void onSkipClick(InputEvent actor, float x, float y) {
        if (app.board.GameScreen.isInputLocked()) {
            return;
        }
        Logger2.logDebug("Skip click. premium=" + screen.isPremium()
            + ", skips count = " + SupplyManager.getSkipCount());
        if (screen.isPremium()) {
            skipLevel();
        } else {
            // With 3 skips, one click leaves 2, refreshes the button's count and then skips.
            if (SupplyManager.getSkipCount() > 0) {
                SupplyManager.addSkips(-1);
                skipButton.setCount(SupplyManager.getSkipCount());
                skipLevel();
            } else {
                // No skips left: this path only requests an ad and never calls skipLevel itself.
                Prefs.setRewardTag(Config.initialHintCount);
                screen.eventSender.trackEvent(gameScreenName() + "_watch_rewarder", null, false);

                if (screen.adManager.isAdReady("game")) {
                    screen.adManager.showAd("skip_btn",
                        "game");
                } else {
                    screen.adManager.refreshAd();
                    screen.eventSender.showToast(TextHolder.noAdAvailable);
                }
            }
        }
    }

    private void createRemoveAdsButton() {
        removeAdsButton = PieceEditor.create(
            screen,
            screen.assets.circleButton,
            screen.assets.noAdsIcon);
        removeAdsButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent actor, float x, float y) {
                onRemoveAdsClick(actor, x, y);
            }
        });
    }

    /**
     * Opens the store only for non-premium players; premium clicks do nothing.
     */
    private void onRemoveAdsClick(InputEvent actor, float x, float y) {
        if (app.board.GameScreen.isInputLocked()) {
            return;
        }

        if (shouldShowAds()) {
            screen.eventSender.trackEvent(gameScreenName() + "_btn_remove_ads", null, false);
            gameState.switchTo(new StoreScreen(screen));
        }
    }

    /**
     * Creation order matches the layout order: hint, optional remove-ads, skip.
     */
    private void createButtons() {
        createHintButton();
        if (shouldShowAds()) {
            createRemoveAdsButton();
        }
        createSkipButton();
    }

    // ---- Layout building ----

    private void buildLayout() {
        // Reusing the group requires clearing its children so a rebuild doesn't add the buttons
        // twice.
        if (bottomBarGroup == null) {
            bottomBarGroup = new HorizontalGroup();
        } else {
            bottomBarGroup.clearChildren();
        }
        bottomBarGroup.align(Align.center);
        bottomBarGroup.center();
        bottomBarGroup.addActor(hintButton);
        if (shouldShowAds()) {
            bottomBarGroup.addActor(removeAdsButton);
        }
        bottomBarGroup.addActor(skipButton);

        // Both branches size the table to the bottomBarBg region; the non-premium branch wraps
        // that region in a new drawable.
        layout = new Table();

        if (shouldShowAds()) {
            TextureRegion underlay = screen.assets.bottomBarBg.getRegion();
            TextureRegionDrawable ad = new TextureRegionDrawable(underlay);
            layout.setBackground(ad);
            layout.setSize(
                underlay.getRegionWidth(),
                underlay.getRegionHeight());
        } else {
            TextureRegionDrawable bg = screen.assets.bottomBarBg;
            layout.setBackground(bg);
            layout.setSize(bg.getRegion().getRegionWidth(), bg.getRegion().getRegionHeight());
        }
        // Transform must be enabled for setScale to take effect; the center origin makes the 0.75
        // scale shrink toward the middle.
        layout.setTransform(true);
        layout.setOrigin(Align.center);
        layout.setScale(0.75f);
        layout.add(bottomBarGroup).expandX().padBottom(GfxUtil.dpToPx(10));
        bottomBarGroup.pack();

        layout.layout();
    }

    // ---- Public accessors ----

    public Table getLayout() {
        return layout;
    }

    /**
     * Counters are revealed only for non-premium players.
     */
    public void showHintButton() {
        if (!screen.isPremium()) {
            hintButton.showCounter();
        }
    }
    public void showSkipButton() {
        if (!screen.isPremium()) {
            skipButton.showCounter();
        }
    }


    // ---- Position management ----

    public void resetPosition() {
        // Skipped while any action runs, so it does not fight the slide started by updatePosition.
        // The bottom edge goes to DESIGN_HEIGHT - 1.1*height - minMargin; with height 100,
        // minMargin 20 and a design height of 1920, that is 1790.
        if (layout.getActions().size == 0) {
            float x = BaseScreen.DESIGN_WIDTH / 2.0f;
            float y =  BaseScreen.DESIGN_HEIGHT - layout.getHeight() * 1.1f - GameContext.minMargin;
            layout.setPosition(x, y, Align.bottom);
            Logger2.logDebug("tryResetPosition setPos x=" + x + ", y=" + y);
        }
    }

    /**
     * First parks the bar with its bottom at the top edge of the screen, then slides it down by
     * targetY over the duration.
     */
    public void updatePosition(float duration) {
        layout.setPosition(BaseScreen.DESIGN_WIDTH / 2.0f, BaseScreen.DESIGN_HEIGHT, Align.bottom);
        // Non-premium drop is bottomBannerHeight + 0.85*height + minMargin; premium drop is
        // 1.1*height + minMargin, which ends where resetPosition places it (height 100, margin 20
        // gives 130 down, ending at 1790 of 1920).
        float targetY =  (!screen.isPremium() ?
                (GameContext.bottomBannerHeight + layout.getHeight() * 0.85f) : layout.getHeight() * 1.1f) + GameContext.minMargin;
        targetY *= -1;
        // The counters appear only after the move finishes.
        layout.addAction(
            Actions.sequence(
                Actions.moveBy(
                    0,  targetY,
                    duration, Interpolation.linear
                ),
                Actions.run(this::showHintButton),
                Actions.run(this::showSkipButton)
            )
        );
    }

    /**
     * Refresh hint and skip counts.
     */
    public void refreshBottomBar() {
        updateHintCount();
        updateSkipCount();

        Logger2.logDebug("Refresh bottom bar. Hints=" + SupplyManager.getHintCount()
            + ", Skips=" + SupplyManager.getSkipCount());
    }

    /**
     * Update the hint count display on the hint button.
     */
    public void updateHintCount() {
        // Premium players see no hint counter.
        if (screen.isPremium()) {
            hideHintCounter();
        } else {
            hintButton.setCount(
                SupplyManager.getHintCount());
        }
    }
    /**
     * Premium removes ads, so the remove-ads button leaves the bar.
     */
    public void applyPremium() {
        // The null check covers bars built for premium players; remove() detaches the button from
        // the group.
        if (removeAdsButton != null) removeAdsButton.remove();
    }

    public void hideHintCounter() {
        hintButton.hideCounter();
    }

    /**
     * Update the skip count display on the skip button.
     */
    public void updateSkipCount() {
        if (screen.isPremium()) {
            hideSkipCounter();
        } else {
            skipButton.setCount(SupplyManager.getSkipCount());
        }
    }
    public void hideSkipCounter() {
        skipButton.hideCounter();
    }


    private void sendLevelSkipEvent(LevelLoader level) {
        HashMap<String, String> data = new HashMap<String, String>();
        // level_id is one past getLevelCount, so a level count of 4 reports "5"; pack_id and
        // pack_fs are fixed values.
        data.put("level_id", "" + (level.getLevelCount() + 1));
        data.put("pack_id", "1");
        data.put("level_fs", "" + level.getCurrentLevel());
        data.put("pack_fs", "" + 0);
        data.put("level_try_uuid", gameState.getLevelTryUuid());
        screen.eventSender.trackEvent("LEVEL_SKIP", data, false);
    }
    /**
     * Marks the level as ending and stores the last level before building the next one.
     */
    private void skipLevel() {
        gameState.onStateChanged(StateListener.GameState.READY_FOR_END);

        LevelLoader levelLoader = gameState.getLevel();

        // last_lp is reset to 0, and last_lv records the level count being skipped.
        Prefs.putLong("last_lp", 0L);
        Prefs.putLong("last_lv", levelLoader.getLevelCount());

        // The search starts one past the current count, so a level count of 4 starts looking at 5.
        LevelKey nextLevel = LevelKey.firstUnsolvedFrom(levelLoader.getLevelCount() + 1);
        LevelLoader loadedLevel = new LevelLoader(LevelInfo.create(nextLevel.getIndex()));
        loadedLevel.saveLevel(screen);
        // True only when the resolved next level has index 0.
        boolean isFirstTime = nextLevel.getIndex() == 0;
        BaseScreen newGameScreen = new GameScreen(screen, loadedLevel, isFirstTime);
        gameState.switchTo(newGameScreen);

        // Interstitial runs only when an ad manager exists and the is_not_first pref is set.
        if (newGameScreen.getScreenType() == BaseScreen.ScreenType.GAME_SCREEN && screen.adManager != null) {
            if (Prefs.getBoolean("is_not_first")) {
                screen.adManager.showInterstitial("game_start", "");
            }
        }

        // Uses the loader captured before the switch, so the event describes the level that was
        // skipped.
        sendLevelSkipEvent(levelLoader);
        screen.eventSender.getVibrationController().vibrate(VibrationController.Intensity.Medium);
    }
}
