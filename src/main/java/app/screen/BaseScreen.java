/*
 * Provides the common base for the game's screens: a y-down orthographic camera over a fixed
 * design space (default 750 by 1336), a FitViewport, a SpriteBatch and a Stage that drops touches
 * while input is locked and handles the back keys. Showing a screen (show then onShowScreen)
 * routes input to the stage, sets analytics user properties and requests a banner, and runs
 * onMenuOpened on the first show only. Purchase callbacks go through the same attribute map twice,
 * once for supply packs and once for remove-ads SKUs. Subclasses supply getScreenType and
 * isBackAllowed, and can hook first-frame drawing through markShowDone and premium changes through
 * tickPremiumCheck.
 */
package app.screen;

import app.analytics.AnalyticsKeys;

import app.bridge.ActionHandler;

import app.game2.GfxUtil;
import app.game2.Logger2;
import app.game2.Prefs;
import app.game2.SupplyManager;

import app.game3.Constants;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.viewport.Viewport;

import com.garvatia.liner.GameContext;

import events.EventBus;
import events.RewardEvent;

import java.util.HashMap;

public abstract class BaseScreen extends ScreenAdapter {
    /**
     * Design-space size read by every screen's camera and viewport in its constructor; public and
     * non-final, so a change here affects all screens constructed afterwards.
     */
    public static float DESIGN_WIDTH = 750;      // logical width
    public static float DESIGN_HEIGHT = 1336;    // logical height
    public static float SCALE_X = 1F;
    public static float SCALE_Y = 1F;

    /**
     * Identity each subclass reports through getScreenType; its name is sent as the analytics
     * screen key, the banner and interstitial placement and the MENU_OPENED event ID.
     */
    public enum ScreenType {
        GAME_SCREEN,
        SPLASH_SCREEN,
        CROSS_PROMO,
        WIN_SCREEN,
        SHOP_SCREEN,
        SUB_SCREEN,
        TUTORIAL_SCREEN,
        RATE_SCREEN,
        SETTINGS_ANDROID_SCREEN,
        SETTINGS_IOS_SCREEN,
        SETTINGS_IPAD_SCREEN,
        MENU_SCREEN,
        DIALOG_SCREEN,
        SHOW_REWARDED_SCREEN,
        HELP_SCREEN,
        BUY_LEVELPACK_SCREEN,
        AD_SCREEN,
        LOAD_SCREEN,
        LOAD_EMPTY_SCREEN,
        CONSENT_SCREEN,
        PRIVACY_UPDATED_SCREEN,
        EMPTY_SCREEN,
        LOAD_SCREEN_TCF,
        IDFA_DIALOG_SCREEN,
        ADS_FREE_IOS_SUBSCRIPTION,
        ADS_FREE_ANDROID_SUBSCRIPTION,
        ADS_FREE_IOS_SUBSCRIPTION_DETAILS,
        ADS_FREE_ANDROID_SUBSCRIPTION_DETAILS
    }

    protected OrthographicCamera camera;
    public GameContext game;
    protected Viewport viewport;
    protected Batch batch;
    /**
     * Popup scale set once by computeScale in the constructor; it stays 1 unless the subclass opts
     * in through usesPopupScale.
     */
    private float scale;
    /**
     * Read only by getPreviousScreenName; when null, the previous name passed to ads is an empty
     * string.
     */
    public BaseScreen previousScreen;

    public Stage stage;
    /**
     * When true, the stage drops touch down, up and drag events by returning false; key events
     * still pass through.
     */
    private boolean inputLocked;
    /**
     * When true, render skips clearing the color buffer, so earlier drawing stays underneath.
     */
    protected boolean transparent;

    /**
     * Last premium state seen by checkPremiumState, seeded from game.isPremium() in the
     * constructor so only later changes fire callbacks.
     */
    private boolean premiumActive = false;
    /**
     * Seconds accumulated by tickPremiumCheck since the last premium check.
     */
    private float premiumTimer = 0;

    /**
     * True until the first onShowScreen, which uses it to run onMenuOpened once per screen
     * instance.
     */
    protected boolean firstShow;
    /**
     * True until markShowDone runs; render calls it inside an open batch while this is set.
     */
    private boolean showPending;

    public BaseScreen(GameContext game) {
        // computeScale calls the overridable usesPopupScale before any subclass field initializer
        // or constructor body has run, so an override must not rely on subclass fields.
        computeScale();

        firstShow = true;
        showPending = true;
        this.game = game;

        camera = new OrthographicCamera();
        // yDown is true, so design coordinates grow downward from the top-left corner.
        camera.setToOrtho(true, DESIGN_WIDTH, DESIGN_HEIGHT);

        // FitViewport keeps the design aspect ratio and letterboxes the rest of the window.
        viewport = new com.badlogic.gdx.utils.viewport.FitViewport(DESIGN_WIDTH, DESIGN_HEIGHT, camera);

        premiumActive = game.isPremium();

        batch = new SpriteBatch();
        batch.setProjectionMatrix(camera.combined);
        Logger2.logDebug("Current Screen: ".concat(getClass().getSimpleName()));

        // The stage shares this screen's batch and viewport; its overrides gate touches on
        // inputLocked and turn a matching press and release of the back keys into an app exit.
        stage = new Stage(viewport, batch) {
            private int keycodePressed = -1;

            @Override
            public boolean keyDown(int keyCode) {
                // Remember which of keycode 111 or BACK went down; any other key clears the
                // memory, so a later release of those keys is ignored.
                if (keyCode == 111
                        || keyCode == Input.Keys.BACK) {
                    keycodePressed = keyCode;
                } else {
                    keycodePressed = -1;
                }
                return super.keyDown(keyCode);
            }

            @Override
            public boolean touchUp(int screenX, int screenY, int pointer, int button) {
                return isInputLocked() ? false : super.touchUp(screenX, screenY, pointer, button);
            }

            @Override
            public boolean touchDown(int screenX, int screenY, int pointer, int button) {
                return isInputLocked() ? false : super.touchDown(screenX, screenY, pointer, button);
            }

            @Override
            public boolean touchDragged(int screenX, int screenY, int pointer) {
                return isInputLocked() ? false : super.touchDragged(screenX, screenY, pointer);
            }

            @Override
            public boolean keyUp(int keyCode) {
                // back/escape exits only when it was also pressed on this stage
                if (keyCode == 111
                        || keyCode == Input.Keys.BACK) {
                    // Example: press BACK, press another key, then release BACK; keycodePressed is
                    // -1 by then, so the release is dropped.
                    if (keyCode != keycodePressed) {
                        return false;
                    }

                    keycodePressed = -1;
                    // Only screens whose isBackAllowed returns true exit the application; either
                    // way the key is reported as unhandled.
                    if (isBackAllowed()) {
                        Gdx.app.exit();
                    }
                } else {
                    return super.keyUp(keyCode);
                }
                return false;
            }
        };

        // Debug outlines for all actors follow the GameContext.defaultBackground flag.
        stage.setDebugAll(GameContext.defaultBackground);
        stage.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
            }
        });
    }

    public abstract boolean isBackAllowed();

    /**
     * Derives the physical diagonal from pixels and pixels per inch: a 720x1280 display at 320 ppi
     * gives 2.25 and 4.0 inches, a diagonal near 4.59, which with minPpi 320 below 330 picks 0.85.
     * With Constants.featureEnabled set the scale is 0.6 whatever the size; minDimension only
     * feeds the log line.
     */
    private void computeScale() {
        float popupScale = 1;
        int minDimension = Math.min(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        float ppiX = Gdx.graphics.getPpiX();
        float ppiY = Gdx.graphics.getPpiY();
        float minPpi = Math.min(ppiX, ppiY);
        float xInches = Gdx.graphics.getWidth() / ppiX;
        float yInches = Gdx.graphics.getHeight() / ppiY;
        float diagonalSize = (float) Math.sqrt(xInches * xInches + yInches * yInches);
        // Screens that don't opt in keep scale 1 and skip the measurement log.
        if (usesPopupScale()) {
            if (Constants.featureEnabled) {
                popupScale = 0.6f;
            } else {
                if (diagonalSize <= 5 && minPpi < 330){
                    popupScale = 0.85f;
                } else {
                    popupScale = 1f;
                }
            }
            Logger2.logWarning(getClass().getSimpleName(), "popupScale: " + popupScale + ", minDimension: " + minDimension + ", diagonal: " + diagonalSize + ", minPpi: " + minPpi);
        }
        scale = popupScale;
    }

    /**
     * Runs onLargePack for inAppSku2 and onSmallPack for inAppSku1, only when success is the
     * string "1"; a missing key, another success value or an unknown sku runs nothing.
     */
    private void dispatchSkuResult(HashMap<String, String> attributes, Runnable onLargePack, Runnable onSmallPack) {
        if (attributes.containsKey("success")
                && attributes.get("success").equals("1")) {
            if (attributes.containsKey("sku")) {
                String sku = attributes.get("sku");
                if (sku.equals(GameContext.inAppSku2)) {
                    onLargePack.run();
                } else if (sku.equals(GameContext.inAppSku1)) {
                    onSmallPack.run();
                }
            }
        }
    }

    /**
     * Same success check as dispatchSkuResult but for the two remove-ads SKUs; the action comes
     * from createRemoveAction so subclasses can replace it, and a null result is skipped.
     */
    private void handleSkuPurchase(HashMap<String, String> attributes) {
        if (attributes.containsKey("success")
                && attributes.get("success").equals("1")) {
            if (attributes.containsKey("sku")) {
                String sku = attributes.get("sku");
                if (sku.equals(GameContext.skuRemoveAds)
                        || sku.equals(GameContext.skuRemoveAdsAlt)) {
                    Runnable removeAction = createRemoveAction(sku);
                    if (removeAction != null) {
                        removeAction.run();
                    }
                }
            }
        }
    }

    /**
     * Edge-triggered: a callback fires only when game.isPremium() differs from the cached
     * premiumActive, so repeated checks without a change do nothing.
     */
    private void checkPremiumState() {
        if (game.isPremium()
                && !premiumActive) {
            premiumActive = true;
            onPremiumStarted();
        } else if (premiumActive
                && !game.isPremium()) {
            premiumActive = false;
            onPremiumExpired();
        }
    }

    /**
     * Subclasses call this from their frame loop; the base render doesn't. At 60 fps (delta about
     * 0.0167) the 0.2 s threshold is reached on the 12th frame, and resetting to 0 discards the
     * overshoot.
     */
    protected void tickPremiumCheck(float delta) {
        premiumTimer += delta;
        if(premiumTimer >= 0.2f) {
            premiumTimer = 0;
            checkPremiumState();
        }
    }

    @Override
    public void hide() {
        super.hide();
        Logger2.logWarning(getClass().getSimpleName(), "hide()");
    }

    /**
     * Logs the raw map, then dispatchSkuResult grants 10 hints and 10 skips for inAppSku2 or 5 and
     * 5 for inAppSku1, each posting a RewardEvent, and finally the same map is checked for a
     * remove-ads purchase.
     */
    public void onPurchaseCallback(HashMap<String, String> attributes) {
        GfxUtil.logMessage("qqq callback at ".concat(getScreenType().toString())
                + ". map: ".concat(attributes == null ? "null" : attributes.toString()));
        if (attributes == null) {
            return;
        }
        dispatchSkuResult(attributes, new Runnable() {
            @Override
            public void run() {
                SupplyManager.addHints(10);
                SupplyManager.addSkips(10);
                EventBus.post(new RewardEvent());
            }
        }, new Runnable() {
            @Override
            public void run() {
                SupplyManager.addHints(5);
                SupplyManager.addSkips(5);
                EventBus.post(new RewardEvent());
            }
        });
        handleSkuPurchase(attributes);
    }

    /**
     * Notifies the gameEvents listener, when present, before anything changes, then calls hide on
     * this screen before the game is given the new screen with false as its second argument.
     */
    public void switchTo(BaseScreen screen) {
        if (game.gameEvents != null) {
            game.gameEvents.onSwitch(game.getCurrentScreen(), screen);
        }

        hide();
        game.setScreen(screen, false);
    }

    public float getScale() {
        return scale;
    }

    @Override
    public void render(float delta) {
        // clears the screen with black
        if (!transparent) {
            Gdx.gl.glClearColor(0, 0, 0, 1);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        }

        camera.update();
        // Reapplied every frame because camera.update can change camera.combined after the
        // constructor first set it.
        batch.setProjectionMatrix(camera.combined);

        stage.act(delta);

        // Runs while showPending is set; the base markShowDone clears it, so by default only the
        // first frame draws this, beneath the stage.
        if(showPending){
            batch.begin();
            markShowDone(batch);
            batch.end();
        }

        stage.draw();
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);

        viewport.setScreenWidth(width);
        viewport.setScreenHeight(height);
        // The third argument recentres the camera on the design space after each resize.
        viewport.update(width, height, true);
    }

    public abstract ScreenType getScreenType();

    public boolean isInputLocked() {
        return inputLocked;
    }

    public void setInputLocked(boolean inputLocked) {
        this.inputLocked = inputLocked;
    }

    /**
     * Also reached through show; sets user properties for the current screen type, the last level
     * from the prefs key last_lv and a supplies string such as h_3_s_2 for 3 hints and 2 skips.
     */
    public void onShowScreen() {
        // switch input processors
        if (Gdx.input != null) {
            // Guarded because Gdx.input may be null; otherwise the stage becomes the sole input
            // processor.
            Gdx.input.setInputProcessor(stage);
        }

        if (game.gameEvents != null) {
            game.gameEvents.onShow(this);
        }

        if (firstShow) {
            firstShow = false;
            onMenuOpened();
        }

        String currScreenKey = getScreenType().toString();

        // Banners are requested only when an ad manager exists and the user isn't premium.
        if (game.adManager != null
                && !game.isPremium()) {
            game.adManager.showBanner(currScreenKey, getPreviousScreenName());
        }

        game.eventSender.setUserProperty(AnalyticsKeys.currScreenKey, currScreenKey);

        String levelSent = "" + Prefs.getLong("last_lv");
        game.eventSender.setUserProperty(AnalyticsKeys.lastLevelKey, levelSent);

        String suppliesValue = "h_" + SupplyManager.getHintCount()
                + "_s_" + SupplyManager.getSkipCount();

        game.eventSender.setUserProperty(AnalyticsKeys.suppliesKey, suppliesValue);

        Logger2.logWarning(getClass().getSimpleName(), "show()");
    }

    /**
     * Runs from the first onShowScreen of each instance; requests an interstitial tagged with this
     * and the previous screen's type, then tracks MENU_OPENED with the type name as ID.
     */
    public void onMenuOpened() {
        String previousName = getPreviousScreenName();

        if  (game.adManager != null) {
            game.adManager.showInterstitial(getScreenType().toString(), previousName);
        }

        ActionHandler eventSender = game.eventSender;
        HashMap<String, String> map = new HashMap<>();
        map.put("ID", getScreenType().name());
        eventSender.trackEvent("MENU_OPENED", map, false);

        // Splash and consent screens stop here and never call updateBanner.
        if ((getScreenType() == BaseScreen.ScreenType.SPLASH_SCREEN)
                || (getScreenType() == BaseScreen.ScreenType.CONSENT_SCREEN)) {
            return;
        }
        game.updateBanner();
    }

    protected void onPremiumExpired() {
        Logger2.logWarning(getClass().getSimpleName(), "onPremiumExpired");
    }

    public String getPreviousScreenName() {
        return previousScreen != null
                ? previousScreen.getScreenType().name()
                : "";
    }

    protected void onPremiumStarted() {
        Logger2.logWarning(getClass().getSimpleName(), "onPremiumStarted");
    }

    @Override
    public void show() {
        super.show();
        onShowScreen();
    }


    /**
     * Hook called by render between batch.begin and end; render keeps calling it each frame until
     * showPending is cleared, so an override that skips this body is called every frame.
     */
    public void markShowDone(Batch batch) {
        showPending = false;
    }

    @Override
    public void dispose() {
        super.dispose();
        // The stage was given this batch from outside, so disposing the stage doesn't release it;
        // the batch is disposed separately.
        stage.dispose();
        batch.dispose();
    }

    /**
     * Default remove-ads action marks the game premium and persists the remove flag in Prefs;
     * overrides may return null to skip it.
     */
    protected Runnable createRemoveAction(String sku) {
        return new Runnable() {
            @Override
            public void run() {
                game.onPremiumEnabled();
                Prefs.putBoolean("remove", true);
            }
        };
    }

    /**
     * Opt-in for the device-dependent popup scale in computeScale; called from the base
     * constructor.
     */
    protected boolean usesPopupScale() {
        return false;
    }
}
