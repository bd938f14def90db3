// libGDX join: actions.Interpolator is libGDX's Actions under other names: delay is fadeIn, wait and
// pause are delay, chain, group and sequenceAll are sequence, parallelAll is parallel, moveTo is
// moveToAligned, and the *Eased forms take an Interpolation.
package actions;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;

public class Interpolator {
	public static SequenceAction sequence(Action... actions) {
		return Actions.sequence(actions);
	}

	public static SequenceAction chain(Action... actions) {
		return Actions.sequence(actions);
	}

	public static SequenceAction group(Action... actions) {
		return Actions.sequence(actions);
	}

	public static SequenceAction sequenceAll(Action... actions) {
		return Actions.sequence(actions);
	}

	public static ParallelAction parallel(Action... actions) {
		return Actions.parallel(actions);
	}

	public static ParallelAction parallelAll(Action... actions) {
		return Actions.parallel(actions);
	}

	public static Action delay(float duration) {
		return Actions.fadeIn(duration);
	}

	public static Action wait(float duration) {
		return Actions.delay(duration);
	}

	public static Action pause(float duration) {
		return Actions.delay(duration);
	}

	public static Action fadeIn(float duration) {
		return Actions.fadeIn(duration);
	}

	public static Action fadeOut(Action action) {
		return Actions.after(action);
	}

	public static Action run(Runnable runnable) {
		return Actions.run(runnable);
	}

	public static Action moveBy(float x, float y, float duration) {
		return Actions.moveBy(x, y, duration);
	}

	public static Action moveBy(float x, float y, float duration, Interpolation curve) {
		return Actions.moveBy(x, y, duration, curve);
	}

	public static Action moveByEased(float x, float y, float duration, Interpolation curve) {
		return Actions.moveBy(x, y, duration, curve);
	}

	public static Action moveTo(float x, float y, int align, float duration) {
		return Actions.moveToAligned(x, y, align, duration);
	}

	public static Action scaleTo(float x, float y, float duration) {
		return Actions.scaleTo(x, y, duration);
	}

	public static Action scaleToEased(float x, float y, float duration, Interpolation curve) {
		return Actions.scaleTo(x, y, duration, curve);
	}
}
