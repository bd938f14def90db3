/*
 * Shows the app icon fading in over the background color while the game's assets load, then moves
 * on once loading has finished, consent is reported handled and the consent callback from the
 * constructor has fired. The constructor queues the loading atlas and asks eventSender for
 * consent, whose callback sets readyFlag; onMenuOpened, on first show, picks the icon, queues the
 * common atlas and sounds, loads the level order file and increments the session count. render
 * polls the asset manager each frame and, when every condition holds, calls requestConsent, which
 * either posts openNextScreenTask or hands it to a ConsentScreen. That task switches to an
 * EmptyScreen carrying finishLoadingTask, whose run starts the game through LevelManager.
 */
package app.screen;

import app.bridge.ActionHandler;

import app.game.Colors;

import app.game2.Config;
import app.game2.LevelManager;
import app.game2.Logger2;
import app.game2.Prefs;
import app.game2.SoundMaster;

import app.game3.LevelInfo;

import app.error.OrderFileData;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import com.garvatia.liner.GameContext;
import com.garvatia.liner.GameScreenAssets;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class SplashScreen extends BaseScreen {
    /**
     * Passed to ConsentScreen or posted to the render thread by requestConsent.
     */
    private final Runnable openNextScreenTask = new Runnable() {
        @Override
        public void run() {
            switchTo(new EmptyScreen(game, finishLoadingTask));
        }
    };
    /**
     * Declared after openNextScreenTask but read only when that task runs, after construction, so
     * the field is set by then.
     */
    private final Runnable finishLoadingTask = new Runnable() {
        @Override
        public void run() {
            finishSplash();
        }
    };
    /**
     * Latched true once game.assets.loadGameAssets reports success; sounds are loaded right after.
     */
    private boolean assetsLoaded;
    private TextureRegion appIcon;
    private final float logoWidth;
    private final float logoHeight;

    /**
     * Set from the consent callback registered in the constructor; an AtomicBoolean so the write
     * is seen by the render thread whichever thread runs the callback.
     */
    private final AtomicBoolean readyFlag = new AtomicBoolean();

    /**
     * Logo alpha, rising by 2 per second and capped at 1.
     */
    private float fadeAlpha = 0f;
    /**
     * Latched once eventSender reports consent handled.
     */
    private boolean canProceed;
    /**
     * Set by requestConsent; afterwards render returns immediately and further requestConsent
     * calls do nothing.
     */
    private boolean consentRequested;


    public SplashScreen(final GameContext context) {
        super(context);
        GameScreenAssets.loadLoadingAtlas(context);

        // The logo is a square a quarter of the design width: 187.5 by 187.5 for a width of 750.
        logoWidth =  DESIGN_WIDTH * 0.25f;
        logoHeight = logoWidth;
        final SplashScreen splash = this;
        context.eventSender.requestConsent(() -> splash.markReady());
    }

    private void finishSplash() {
        // Clears the prefs permission to reorder levels before LevelManager starts the game from
        // this screen.
        Prefs.setCanChangeLevelsOrder(false);
        LevelManager.startGame(this, game);
    }

    private void markReady() {
        readyFlag.set(true);
    }

    private void requestConsent() {
        if(consentRequested){
            return;
        }
        consentRequested = true;

        // While this flag is unset, ConsentScreen is always shown and the flag is set; afterwards
        // ConsentScreen appears only when eventSender says the dialog is needed.
        final boolean reRequestForAll = Prefs.getBoolean("consent_re_request_for_all_users");

        if (!game.eventSender.isConsentDialogNeeded() && reRequestForAll) {
            game.eventSender.onConsentUpdated();
            // Posted rather than run directly, so the screen switch happens on a later pass of the
            // render thread, outside this render call.
            Gdx.app.postRunnable(openNextScreenTask);
        } else {
            if (!reRequestForAll) {
                Prefs.putBoolean("consent_re_request_for_all_users", true);
            }
            switchTo(new ConsentScreen(game, openNextScreenTask));
        }
    }

    /**
     * Prefers a local copy of the order file and falls back to the bundled internal file; any read
     * or parse failure is logged and nothing is written.
     */
    private static void loadOrderFile() {
        FileHandle file = Gdx.files.local(Config.orderKey);

        if (file == null || !file.exists()) {
            file = Gdx.files.internal(Config.orderKey);
        }

        try {
            if(file != null && file.exists()) {
                String orderData = file.readString();
                LevelInfo.writeLevels(new OrderFileData(orderData));
            }
        } catch (Exception e) {
            Logger2.logError("SplashScreen", "order file not found: " + e);
        }
    }

    @Override
    public void hide() {
        // Replaces the base hide, so only the loading atlas is unloaded; the isLoaded check avoids
        // unloading an asset the manager doesn't hold.
        if (game.assetManager.isLoaded("atlas/AtlasLoad.atlas")) {
            game.assetManager.unload("atlas/AtlasLoad.atlas");
        }
    }


    @Override
    public void onPurchaseCallback(HashMap<String, String> attributes) {
        // Base handling covers pack and remove-ads SKUs; this adds the case where value is
        // remove_ads, tracking an event and enabling premium.
        super.onPurchaseCallback(attributes);
        if (attributes != null) {
            if (attributes.containsKey("success")
                    && attributes.get("success").equals("1")) {

                if (attributes.containsKey("value")) {
                    String value = attributes.get("value");
                    if (value.equals("remove_ads")) {
                        ActionHandler eventSender = game.eventSender;
                        if (eventSender != null) {
                            eventSender.trackEvent("remove_ads", null, false);
                        }
                        game.onPremiumEnabled();
                    }
                }
            }
        }
    }

    @Override
    public void render(float delta) {
        // Once consent is requested the splash stops drawing and polling while the next screen
        // takes over.
        if (consentRequested) {
            return;
        }

        Gdx.gl.glClearColor(Colors.background.r, Colors.background.g, Colors.background.b, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        camera.update();
        batch.setProjectionMatrix(camera.combined);
        stage.act(delta);

        // At 60 fps alpha rises about 0.033 per frame and reaches 1 after half a second.
        fadeAlpha = Math.min(1f, fadeAlpha + delta * 2f);
        batch.begin();
        batch.setColor(1f, 1f, 1f, fadeAlpha);
        batch.draw(appIcon, DESIGN_WIDTH /2 - logoWidth/2, DESIGN_HEIGHT /2 - logoHeight/2, logoWidth, logoHeight);
        batch.end();
        stage.draw();

        try {
            if (game.assetManager.update()) {
                // This is attempted after the asset manager reports its queue as finished, and
                // again on later frames until it succeeds.
                if (!assetsLoaded){
                    assetsLoaded = game.assets.loadGameAssets(game);
                    if (assetsLoaded) {
                        SoundMaster.loadAll(game);
                    }
                }
            }
        } catch (Exception e) {
            // An exception while loading ends this frame early, and the next frame retries.
            return;
        }

        if (!canProceed
                && game.eventSender.isConsentHandled()) {
            canProceed = true;
        }

        // All four conditions must hold in the same frame; readyFlag comes from the constructor's
        // consent callback.
        if (assetsLoaded
                && !consentRequested
                && canProceed
                && readyFlag.get()) {
            requestConsent();
        }
    }

    @Override
    public void onMenuOpened() {
        super.onMenuOpened();
        // Relies on the atlas queued in the constructor being loaded already, since
        // AssetManager.get throws when it isn't.
        TextureAtlas atlas = game.assetManager.get("atlas/AtlasLoad.atlas", TextureAtlas.class);
        appIcon = atlas.findRegion("app_icon_512");

        GameScreenAssets.loadCommonAtlas(game);
        SoundMaster.preloadAll(game);

        loadOrderFile();
        try {
            // write session count
            long SC = Math.max(
                    Prefs.getLong("session_count"), 0);
            // A negative stored count is clamped to 0 before incrementing, so it restarts at 1.
            SC = SC + 1;
            Prefs.putLong("session_count", SC);
        } catch (Exception e) {
            Logger2.logError("SplashScreen", "Session count error: " + e);
        }
    }

    @Override
    public ScreenType getScreenType() {
        return ScreenType.SPLASH_SCREEN;
    }

    @Override
    public boolean isBackAllowed() {
        // The back key never exits from the splash.
        return false;
    }
}
