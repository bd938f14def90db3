/*
 * Animates a hand image along a list of tiles: it starts invisible, fades in beside the first
 * tile, moves to each later tile in order with short pauses, and fades out. setPath plays this
 * once and then removes the image, or loops it forever with a longer pause when win is true;
 * setNodes always loops, jumps back to the first tile between runs, and uses another offset and
 * easing. Both need at least one node.
 */
package app.board;

import app.game.LinerLevelActor;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Align;
import com.garvatia.liner.GameContext;

public class PathView extends Image {

    private Array<LinerLevelActor> nodes;

    public PathView(GameContext context) {
        super(context.assets.handImage);
        setColor(1f, 1f, 1f, 0f);
    }

    public Array<LinerLevelActor> getNodes() {
        return nodes;
    }

    public void setPath(Array<LinerLevelActor> nodes, boolean win) {
        // Stops any running loop so a second call does not stack two animations.
        clearActions();
        this.nodes = nodes;
        // A quarter of getWidth() here, against a third in setNodes.
        float offset = getWidth() * 0.25f;
        setPosition(nodes.get(0).getX(Align.center) + offset, nodes.get(0).getY(Align.center), Align.bottom);

        // SequenceAction extends ParallelAction, so the steps added here run one after another.
        ParallelAction scaleSequence = new SequenceAction();
        // A third of 3 or 0.5 seconds: 1 second after a win, about 0.167 otherwise.
        scaleSequence.addAction(Actions.delay((win ? 3f : 0.5f) * (1.0f / 3f)));
        scaleSequence.addAction(Actions.fadeIn(1.0f / 6f));
        scaleSequence.addAction(Actions.delay(1.0f / 3f));

        for (int i = 1; i < nodes.size; i++) {
            scaleSequence.addAction(Actions.moveToAligned(nodes.get(i).getX(Align.center) + offset, nodes.get(i).getY(Align.center), Align.bottom, 1.0f / 3f, Interpolation.fade));
            scaleSequence.addAction(Actions.delay(1.0f / 6f));
        }
        // With three nodes and win false one run lasts about 2 seconds: 1/3 + 1/6 + 1/3 to appear,
        // two moves of 1/3 each followed by 1/6, and 1/6 to fade.
        scaleSequence.addAction(Actions.fadeOut(1.0f / 6f));
        if (win) {
            scaleSequence.addAction(Actions.delay(1.6666667f));
        }

        // repeats forever after a win, otherwise runs once and then finishes
        RepeatAction loop = new RepeatAction();
        loop.setAction(scaleSequence);
        // A count of -1 is RepeatAction.FOREVER.
        loop.setCount(win ? -1 : 1);
        if (!win) {
            // Added to the sequence the loop wraps, so in the single run removeActor is its last
            // step.
            scaleSequence.addAction(Actions.removeActor());
        }
        addAction(loop);
    }

    public void setNodes(Array<LinerLevelActor> nodes) {
        this.nodes = nodes;
        setPosition(nodes.get(0).getX(Align.center) + getWidth() / 3f, nodes.get(0).getY(Align.center), Align.bottom);
        ParallelAction scaleSequence = new SequenceAction();
        scaleSequence.addAction(Actions.delay(1.0f / 3f));
        scaleSequence.addAction(Actions.fadeIn(1.0f / 6f));
        scaleSequence.addAction(Actions.delay(1.0f / 3f));
        for (int i = 1; i < nodes.size; i++) {
            scaleSequence.addAction(Actions.moveToAligned(nodes.get(i).getX(Align.center) + getWidth() / 3f, nodes.get(i).getY(Align.center), Align.bottom, 1.0f / 3f, Interpolation.pow2));
            scaleSequence.addAction(Actions.delay(1.0f / 6f));
        }
        scaleSequence.addAction(Actions.fadeOut(1.0f / 6f));
        // Jumps back to the first tile with no duration while invisible, so the next loop starts
        // at the beginning.
        scaleSequence.addAction(Actions.moveToAligned(nodes.get(0).getX(Align.center) + getWidth() / 3f, nodes.get(0).getY(Align.center), Align.bottom));
        scaleSequence.addAction(Actions.delay(4.0f / 6f));
        RepeatAction loop = new RepeatAction();
        loop.setAction(scaleSequence);
        loop.setCount(-1);
        addAction(loop);
    }
}
