package game;

import app.board.ToolbarPanel;
import app.game.Colors;
import app.game3.TextHolder;
import app.screen.BaseScreen;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.garvatia.liner.GameContext;

/**
 * The panel at the foot of the game screen: the level number, with the hard-level badge
 * (ToolbarPanel) on every level whose count divides by Config.skipRewardAmount. The board sits
 * above its top.
 */
public class GameBackground extends Group {
    private final Label title;
    private ToolbarPanel badge;

    public GameBackground(GameContext game, GameScreen screen, int levelCount, boolean hard) {
        String text = TextHolder.levelLabel + " " + (levelCount + 1);
        title = new Label(text, new Label.LabelStyle(game.assets.fonts.regular34, Colors.text));
        title.setAlignment(Align.center);
        addActor(title);
        if (hard) {
            badge = new ToolbarPanel(game);
            addActor(badge);
        }
        setSize(BaseScreen.DESIGN_WIDTH, 200);
        refresh();
    }

    public void refresh() {
        setWidth(BaseScreen.DESIGN_WIDTH);
        title.pack();
        title.setPosition(getWidth() / 2f, getHeight() / 2f, Align.center);
        if (badge != null) badge.setPosition((getWidth() - badge.getWidth()) / 2f, title.getY() + title.getHeight() + 10);
    }

    public float getTopY() {
        return getHeight();
    }
}
