package app.debug;

import app.game.Colors;
import app.game2.Prefs;
import app.screen.BaseScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.graphics.GL20;
import com.garvatia.liner.GameContext;

/**
 * The debug screen the menu's hidden gestures open: it switches the debug flag that the game reads
 * ("debug": a tap on the board wins the level) and goes back. It offers no premium switch: premium
 * comes from a purchase alone. Once opened, debug stays enabled, so the menu opens it at the next
 * tap.
 */
public class DebugScreen extends BaseScreen {
    private final Label tapWins;

    public DebugScreen(GameContext game) {
        super(game);
        previousScreen = game.getCurrentScreen();
        GameContext.debugEnabled = true;
        // render clears to the game's background, not BaseScreen's black
        transparent = true;

        Label.LabelStyle style = new Label.LabelStyle(game.assets.fonts.regular34, Colors.text);
        tapWins = new Label("", style);
        Label back = new Label("Back", style);
        tapWins.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Prefs.putBoolean("debug", !Prefs.getBoolean("debug"));
                refresh();
            }
        });
        back.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                isBackAllowed();
            }
        });

        Table table = new Table();
        table.setFillParent(true);
        table.defaults().pad(30);
        // the stage is y-down, so the table's last row shows on top
        table.add(back).row();
        table.add(tapWins);
        stage.addActor(table);
        refresh();
    }

    private void refresh() {
        tapWins.setText("Tap on the board wins: " + (Prefs.getBoolean("debug") ? "on" : "off"));
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(Colors.background.r, Colors.background.g, Colors.background.b, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        super.render(delta);
    }

    @Override
    public boolean isBackAllowed() {
        switchTo(previousScreen);
        return false;
    }

    @Override
    public ScreenType getScreenType() {
        return ScreenType.MENU_SCREEN;
    }
}
