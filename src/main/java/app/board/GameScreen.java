/*
 * Turns first-pointer touches on a tile board into line drawing: touchDown makes the pressed tile
 * the level's selector, touchDragged moves its loose end and, over another tile, lets tryConnect
 * test it against the first visible branch whose relation isn't NO_EQUAL, and touchUp clears the
 * input lock. A connection ticks the branch and moves the selector; onNodeTouched then gives move
 * feedback or, once updateAllMatched finds no visible branch still correct, plays end effects and
 * queues the win. Failed moves go to handleWrongOrder, whose vibration lastTapTime limits to once
 * per second.
 */
package app.board;

import app.game.Branch;
import app.game.BranchTree;
import app.game.Highlight;
import app.game.LinerLevelActor;
import app.game.StateListener;
import app.game2.Config;
import app.game2.Prefs;
import app.game2.SoundMaster;
import app.bridge.VibrationController;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.garvatia.liner.GameContext;
import events.DragEndedEvent;
import events.EventBus;

public class GameScreen extends ClickListener {
    /**
     * Static, so one lock is shared by every GameScreen instance and read through isInputLocked.
     */
    private static boolean inputLocked;
    private StateListener stateListener;
    /**
     * Starts at 0, so the first isTimedOut check is true; only startTimer moves it, and only after
     * the window has run out.
     */
    private long lastTapTime; // для задержки штрафа
    /**
     * touchDragged and touchUp recompute this through updateAllMatched before reading it, and
     * onNodeTouched reads the value touchDragged has just set.
     */
    private boolean allMatched;
    /**
     * Changed only in touchUp, and set back to 0 only once it passes 5.
     */
    private int missCount = 0;  // Счётчик неудачных действий подряд

    private BranchTree level;
    private GameContext app;
    private ParticleEffectPool hintStyle;
    private ParticleEffectPool errorStyle;

    public GameScreen(final GameContext app, BranchTree level) {
        this.level = level;
        this.app = app;
        // Both pools are capped at the tile count: with 8 tiles the hint pool starts with 1 effect
        // and grows to 8, while the error pool holds 8 from the start, since the all-matched case
        // in onNodeTouched takes one per tile at once.
        hintStyle = new ParticleEffectPool(app.assets.connectParticles, 1, level.getTiles().size);
        errorStyle = new ParticleEffectPool(app.assets.finishParticles, level.getTiles().size, level.getTiles().size);
        if (stateListener != null) {
            stateListener.onStateChanged(StateListener.GameState.IDLE);
        }
        // The flag is static, so building a new screen also clears a lock left by an earlier
        // instance.
        setInputLocked(false);
    }

    /**
     * Called from touchDragged when nothing connected, including when the pointer is over no tile
     * or only over the tile the line already ends on.
     */
    private void handleWrongOrder(LinerLevelActor start, Branch.Relation result, float x, float y, InputEvent e, int pointer) {
        if (start == null) {
            // Нажали в пустоту. Ничего не делаем.
            return;
        }

        if (getActiveLine() != null && getActiveLine().getTile() != start) {
            // Read before startTimer, which moves lastTapTime once the window has expired;
            // checking after it would make timedOut false whenever the vibration has just fired.
            boolean timedOut = isTimedOut();
            startTimer();
            if (timedOut && result == Branch.Relation.WRONG_ORDER) {
                if (!Prefs.getBoolean("lock_direction_show")) {
                    // Resyncs the active line with its tile and then ends the drag through
                    // touchUp, as if the pointer had been lifted, unless the lock_direction_show
                    // preference is set.
                    getActiveLine().updateFromTile();
                    touchUp(e, x, y, pointer, getButton());
                }
            }
        }

    }

    /**
     * Runs from the action queued in onNodeTouched, two seconds after the all-matched state is
     * reached.
     */
    private void notifyWin() {
        if (stateListener != null) {
            stateListener.onStateChanged(StateListener.GameState.WIN);
        }
    }

    /**
     * An empty branch list counts as all matched. A branch holds this back only when isVisible() is true
     * and it is not incorrect.
     */
    private void updateAllMatched() {
        // Starts true and is cleared by the first visible branch that is not incorrect; with three
        // visible branches of which one is still correct, the loop stops there and leaves false.
        allMatched = true;
        for (Branch branch : getLines()) {
            if (!branch.isVisible()) continue;

            if (branch.isIncorrect()) continue;

            allMatched = false;
            break;
        }
    }

    /**
     * Returns the first tile in getTiles() order whose hitTest accepts the point, or null; where
     * tiles overlap, the earlier one wins.
     */
    private LinerLevelActor findNodeAt(float x, float y) {
        LinerLevelActor start = null;
        for (LinerLevelActor node : getNodes()) {
            if (node.hitTest(x, y)) {
                start = node;
                break;
            }
        }
        return start;
    }

    private Array<Branch> getLines() {
        return level.getBranches();
    }

    /**
     * Needs an active line. Only the first branch with isVisible() true and a result other than NO_EQUAL
     * is looked at. An incorrect branch reports NO_EQUAL, and only EQUAL on a correct branch sets
     * changed.
     */
    private ConnectResult tryConnect(LinerLevelActor start) {
        boolean changed = false;
        Branch.Relation result = Branch.Relation.NO_EQUAL;
        for (Branch branch : getLines()) {
            if (!branch.isVisible()) continue;

            result = branch.relation(getActiveLine().getTile(), start, branch.isHighlighted());
            if (result == Branch.Relation.NO_EQUAL) continue;


            if (!branch.isIncorrect()) {
                if (result == Branch.Relation.EQUAL) {
                    branch.tick();
                    // update line
                    getActiveLine().setTile(start);
                    changed = true;
                    if (stateListener != null) {
                        stateListener.onBranchChanged(branch); // Оповещаем об изменении ветки
                    }
                }
            } else {
                result = Branch.Relation.NO_EQUAL; // Сброс результата, если ветка неверная
            }
            // Any result other than NO_EQUAL stops the search, so once a visible branch claims the
            // pair no later branch is checked, even if that one was incorrect or did not return
            // EQUAL.
            break;
        }
        return new ConnectResult(result, changed);
    }

    private Array<LinerLevelActor> getNodes() {
        return level.getTiles();
    }

    /**
     * Called only after a successful connection.
     */
    private void onNodeTouched(LinerLevelActor start) {
        if (allMatched) {
            // done -> hide current line & all starts
            for (LinerLevelActor node : getNodes()) {
                // The true argument is passed to buildScene on each tile with the error pool.
                node.buildScene(errorStyle, true);
                node.resetPosition();
            }
            // Clearing the selector makes later drags return early in touchDragged until a new touch
            // sets one.
            level.setSelector(null);
            app.eventSender.getVibrationController().vibratePattern(Config.VibrationPatterns.successPattern, 100);
            // Queued on the level actor, so LevelController.stopTimer, which clears the level's
            // actions, cancels the WIN notice if it runs within the two seconds.
            level.addAction(Actions.sequence(
                    Actions.delay(2f),
                    Actions.run(this::notifyWin)
            ));
            SoundMaster.playAt(app.eventSender, SoundMaster.LEVEL_END);
            if (stateListener != null) {
                // READY_FOR_END goes out at once; WIN follows later from the delayed action.
                stateListener.onStateChanged(StateListener.GameState.READY_FOR_END);
            }
        } else {
            if (start != null) {
                start.buildScene(hintStyle, false);
            }
            SoundMaster.playAt(app.eventSender, SoundMaster.MOVE);
            app.eventSender.getVibrationController().vibrate(VibrationController.Intensity.Light);
        }
    }

    /**
     * Inside the one-second window it does nothing, so repeated wrong moves vibrate at most once
     * per second.
     */
    private void startTimer() {
        if (isTimedOut()) {
            app.eventSender.getVibrationController().vibratePattern(Config.VibrationPatterns.failPattern, 50);
            lastTapTime = System.currentTimeMillis();
        }
    }

    /**
     * Returns the shared input-locked flag.
     */
    public static boolean isInputLocked() {
        return inputLocked;
    }

    private Highlight getActiveLine() {
        return level.getSelector();
    }

    /**
     * Sets the shared input-locked flag.
     */
    public static void setInputLocked(boolean inputLocked) {
        GameScreen.inputLocked = inputLocked;
    }

    /**
     * Strictly more than 1000 ms: at exactly 1000 ms since lastTapTime this is still false.
     */
    private boolean isTimedOut() {
        return System.currentTimeMillis() - lastTapTime > 1000L;
    }

    @Override
    public void touchDragged(InputEvent e, float x, float y, int pointer) {
        // Only the first pointer draws; touchDown and touchUp ignore other pointers the same way.
        if (pointer > 0) return;
        // With no selector, because no drag began on a tile or the board was completed, the drag
        // is ignored.
        if (getActiveLine() == null) return;

        // Set before hit testing so the line's loose end follows the pointer even when nothing
        // connects.
        getActiveLine().setLastPosition(x, y);
        Branch.Relation result = Branch.Relation.NO_EQUAL;
        boolean changed = false;
        LinerLevelActor start = findNodeAt(x, y);
        // Skips the tile the line already ends on, which leaves result NO_EQUAL and changed false.
        if (start != null && !start.equals(getActiveLine().getTile())) {
            ConnectResult cr = tryConnect(start);
            result = cr.result;
            changed = cr.changed;
        }
        // Computed after tryConnect has ticked any branch, so onNodeTouched sees the state after
        // this connection.
        updateAllMatched();
        if (changed) {
            onNodeTouched(start);
        } else {
            // wrong? -> start timer? && unhighlight current line if pointer hits empty or wrong line
            handleWrongOrder(start, result, x, y, e, pointer);
        }
    }

    @Override
    public void touchUp(InputEvent e, float x, float y, int pointer, int button) {
        if (pointer > 0) return;
        // Cleared before the null check, so every first-pointer release drops the lock.
        setInputLocked(false);
        if (getActiveLine() == null) {
            // Passing the release to ClickListener keeps its press tracking in step in the no-line
            // case.
            super.touchUp(e, x, y, pointer, button);
            // Pre-increment: the sixth release with no active line reaches 6, passes the test,
            // resets the count and calls onReset.
            if (++missCount > 5) {
                missCount = 0;
                stateListener.onReset();
            }
            return;
        }

        updateAllMatched();
        if (!allMatched) {
            // Posted on each release with an active line, unless every visible branch is incorrect
            // by updateAllMatched's rule.
            EventBus.post(new DragEndedEvent());
        }
    }

    @Override
    public boolean touchDown(InputEvent e, float x, float y, int pointer, int button) {
        // Returning false for other pointers means this listener gets no later drag or up events
        // for them.
        if (pointer > 0) return false;
        // Locked on every first-pointer press. Only touchUp and the constructor clear it.
        setInputLocked(true);
        // A selector is made only when none is active and the press lands on a tile; with a line
        // already active the press just moves its loose end.
        if (getActiveLine() == null) {
            LinerLevelActor start = findNodeAt(x, y);
            if (start != null) {
                level.setSelector(new Highlight(start));
                return true;
            }
        } else {
            getActiveLine().setLastPosition(x, y);
        }
        // True even for a press on empty space, so touchUp still arrives and can count it in
        // missCount.
        return true;
    }

    /**
     * Carries both outputs of tryConnect: the relation, which handleWrongOrder needs on failure,
     * and whether the selector moved.
     */
    private static class ConnectResult {
        Branch.Relation result;
        boolean changed;

        ConnectResult(Branch.Relation result, boolean changed) {
            this.result = result;
            this.changed = changed;
        }
    }

    /**
     * Only notices sent after this call can reach the listener.
     */
    public void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }
}
