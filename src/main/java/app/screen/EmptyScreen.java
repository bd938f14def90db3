/*
 * Placeholder screen that clears to the background colour and spins a loader image at the centre
 * of the design area. Opening the menu hands the game context and stored back action to
 * WebBridgeHelper.initBridge.
 */
package app.screen;

import app.game.Colors;

import app.game3.WebBridgeHelper;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.GL20;

import com.garvatia.liner.GameContext;

public class EmptyScreen extends BaseScreen {
    private Runnable backAction;
    /**
     * Rotation angle in degrees; it grows by 10 every rendered frame with no wrap, so the spin
     * speed follows the frame rate.
     */
    float scrollOffset = 0;

    public EmptyScreen(GameContext gameContext, Runnable backAction) {
        super(gameContext);
        this.backAction = backAction;
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(Colors.background.r, Colors.background.g, Colors.background.b, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        camera.update();
        batch.setProjectionMatrix(camera.combined);
        stage.act(delta);
        stage.draw();
        batch.begin();
        TextureRegion logo = game.assets.winLoader;
        // The origin is half the region size, so the image spins around its own centre.
        batch.draw(logo, (DESIGN_WIDTH - logo.getRegionWidth()) / 2.0F, (DESIGN_HEIGHT - logo.getRegionHeight()) / 2.0F, logo.getRegionWidth() / 2.0F, logo.getRegionHeight() / 2.0F, logo.getRegionWidth(), logo.getRegionHeight(), 1f, 1f, scrollOffset, true);
        batch.end();
        scrollOffset += 10;
    }

    @Override
    public ScreenType getScreenType() {
        return ScreenType.EMPTY_SCREEN;
    }

    @Override
    public boolean isBackAllowed() {
        return false;
    }

    @Override
    public void onMenuOpened() {
        WebBridgeHelper.initBridge(game, backAction);
    }
}
