/*
 * Shows the app icon centred on a plain background for a short time, then returns to the screen
 * that opened it. Showing the screen schedules a close 0.3 seconds later, and a click anywhere on
 * the stage closes it at once. Both paths go through isBackAllowed. showId is the shared counter
 * that stops a stale timer from switching screens a second time.
 */
package app.screen;

import app.game.Colors;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.graphics.GL20;

public class LoadingScreen extends BaseScreen {

    private TextureRegionDrawable appIcon;
    private float barWidth;
    private float barHeight;

    private boolean finished;
    private float stateTime;

    private float loadTimer;

    private boolean resumeSent;

    /**
     * Raised on each show and each close; a pending timer acts only if the value it captured is
     * still the current one.
     */
    private int showId;

    public LoadingScreen(BaseScreen ctx) {
        super(ctx.game);

        appIcon = game.assets.appIcon;

        previousScreen = ctx;

        // The icon is a square a quarter of the design width. For a width of 1000 it is 250 by
        // 250, drawn from x = 375.
        barWidth = DESIGN_WIDTH * .25f;
        barHeight = barWidth;

        stage.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                isBackAllowed();
            }
        });
    }

    @Override
    public void render(float delta) {
        // While finished is true, nothing is drawn and no time accumulates.
        if (finished) {
            return;
        }

        Gdx.gl.glClearColor(Colors.backgroundColor.r, Colors.backgroundColor.g, Colors.backgroundColor.b, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        camera.update();
        batch.setProjectionMatrix(camera.combined);
        stage.act(delta);

        batch.begin();

        batch.setColor(1, 1, 1, 1);
        batch.draw(appIcon.getRegion(), DESIGN_WIDTH / 2 - barWidth / 2, DESIGN_HEIGHT / 2 - barHeight / 2,
                barWidth, barHeight);

        batch.end();

        stage.draw();

        stateTime += delta;
        loadTimer += delta;

        // Once more than one second of frames has accumulated, the onResume user property is sent,
        // and resumeSent limits this to one send per screen instance.
        if (loadTimer > 1f) {
            if (!resumeSent) {
                resumeSent = true;
                game.eventSender.setUserProperty("onResume", "");
            }
        }
    }

    @Override
    public void onShowScreen() {
        super.onShowScreen();

        // The first show makes id 1. A click before 0.3 s raises showId to 2, so the timer's
        // closeScreen sees 1 != 2 and returns without switching again.
        final int id = ++showId;

        Timer.schedule(new Timer.Task() {

            private void closeScreen() {
                if (id != showId) {
                    return;
                }
                try {
                    isBackAllowed();
                } catch (Exception e) {
                    Gdx.app.error("LoadingScreen", "Error in onClose", e);
                }
            }

            @Override
            public void run() {
                // postRunnable runs closeScreen on the application thread before a later frame,
                // where screen switching happens.
                Gdx.app.postRunnable(() -> closeScreen());
            }
        }, 0.3f);

    }

    @Override
    public boolean isBackAllowed() {
        // Incremented first so that any timer still pending from onShowScreen finds its id stale.
        showId++;
        switchTo(previousScreen);
        return false;
    }

    @Override
    public void onMenuOpened() {
        super.onMenuOpened();
        // Any asset load still queued finishes before the screen underneath is shown again.
        game.assetManager.finishLoading();
    }

    @Override
    public ScreenType getScreenType() {
        return ScreenType.LOAD_SCREEN;
    }
}
