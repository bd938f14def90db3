/*
 * Resets and animates a level's BranchTree on a Stage. resetLevel clears the selector, marks each
 * branch correct again with its lifetime set back to its depth, and returns each tile to its start
 * with its scene released; when play is true it also picks new palette colors and replays tile and
 * branch entry animations. resetState pairs a full reset with turning input back on, playIntro
 * shakes the board, and showTutorialPopup flashes an image in the stage's center.
 */
package app.board;

import app.game.BranchTree;
import app.game.Colors;
import app.game2.GfxUtil;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.garvatia.liner.GameScreenAssets;

public class LevelController {

    private final BranchTree level;
    private final GameScreenAssets assets;
    private final Stage stage;

    public LevelController(BranchTree level, GameScreenAssets assets, Stage stage) {
        this.level = level;
        this.assets = assets;
        this.stage = stage;
    }

    public void resetLevel(boolean play) {
        if (play) {
            // pick a random base color and derive its shades
            Colors.currentColor = Colors.primaryPalette[(int) (GfxUtil.getRandom().nextFloat() * Colors.primaryPalette.length)];
            // The copy leaves the palette entry unchanged, and add clamps each channel, so 0.9
            // becomes 1.0 in lightShade and 0.1 becomes 0 in darkShade; alpha is kept.
            Colors.lightShade = new Color(Colors.currentColor).add(0.156f, 0.156f, 0.156f, 0);
            Colors.darkShade = new Color(Colors.currentColor).add(-0.156f, -0.156f, -0.156f, 0);
            Colors.shadowColor = new Color(0xccd1d9ff);
        }
        // Clearing the selector ends any drag in progress, since GameScreen ignores drags until a
        // new touchDown lands on a tile.
        level.setSelector(null);
        for (int i = 0; i < level.getBranches().size; i++) {
            level.getBranches().get(i).setIncorrect(false);
            level.getBranches().get(i).setLifetime(level.getBranches().get(i).depth);
        }
        for (int i = 0; i < level.getTiles().size; i++) {
            level.getTiles().get(i).resetPosition();
            level.getTiles().get(i).releaseScene();
        }
        // With play false the tiles keep the color they already had and nothing is animated.
        if (play) {
            for (int i = 0; i < level.getTiles().size; i++) {
                level.getTiles().get(i).setColor(Colors.currentColor);
                level.getTiles().get(i).playHit(0.3167f);
            }
            for (int i = 0; i < level.getBranches().size; i++) {
                level.getBranches().get(i).animateHint(0.4767f);
            }
        }
    }

    /**
     * Turns the board's touch input on or off.
     */
    public void setInputEnabled(boolean enabled) {
        level.setTouchable(enabled ? Touchable.enabled : Touchable.disabled);
    }

    /**
     * Stops the board's pending actions, such as the delayed win or a shake.
     */
    public void stopTimer() {
        level.clearActions();
    }

    /**
     * Puts the board back to its start, with new colours, and turns its input on again.
     */
    public void resetState() {
        resetLevel(true);
        setInputEnabled(true);
    }

    public void playIntro() {
        // The moves sum to zero (6 - 12 + 12 - 12 + 6), so the board ends where it started after
        // 0.1 seconds.
        SequenceAction shake = Actions.sequence(
                Actions.moveBy(6, 0, 0.02f),
                Actions.moveBy(-12, 0, 0.02f),
                Actions.moveBy(12, 0, 0.02f),
                Actions.moveBy(-12, 0, 0.02f),
                Actions.moveBy(6, 0, 0.02f)
        );
        level.addAction(shake);
    }

    public void showTutorialPopup() {
        Actor popup = new Image(assets.popupGeneric);
        popup.setPosition(
                stage.getWidth() / 2f - popup.getWidth() / 2,
                stage.getHeight() / 2f - popup.getHeight() / 2
        );
        // Alpha starts at 0 so fadeIn has something to fade from; the whole run lasts 0.5 seconds
        // before removeActor takes the image off the stage.
        popup.getColor().a = 0f;
        popup.addAction(Actions.sequence(
                Actions.fadeIn(0.2f),
                Actions.delay(0.1f),
                Actions.fadeOut(0.2f),
                Actions.removeActor()
        ));
        stage.addActor(popup);
    }
}
