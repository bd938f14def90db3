package routing;

import app.game2.LevelManager;
import app.screen.BaseScreen;
import com.garvatia.liner.GameContext;

/**
 * The screen the win screen routes through: once shown it starts the game again at the level the
 * player stands on.
 */
public class ScreenRouter extends BaseScreen {

    public ScreenRouter(GameContext game) {
        super(game);
    }

    /**
     * The game has no screen to show between two levels, so the win screen always goes on to the
     * next level itself.
     */
    public static ScreenResult resolve(GameContext game) {
        return ScreenResult.None;
    }

    @Override
    public void onShowScreen() {
        super.onShowScreen();
        LevelManager.startGame(this, game);
    }

    @Override
    public boolean isBackAllowed() {
        return false;
    }

    @Override
    public ScreenType getScreenType() {
        return ScreenType.GAME_SCREEN;
    }
}
