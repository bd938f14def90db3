// libGDX join: app.anim.Interpolator is libGDX's Actions under more names (see actions.Interpolator):
// series is sequence, together is parallel, slide and move are moveBy, moveAligned is
// moveToAligned, hold is delay, callback is run, fade is alpha and visible is visible.
package app.anim;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;

public class Interpolator extends actions.Interpolator {
	public static SequenceAction series(Action... actions) {
		return Actions.sequence(actions);
	}

	public static ParallelAction together(Action... actions) {
		return Actions.parallel(actions);
	}

	public static Action slide(float x, float y, float duration) {
		return Actions.moveBy(x, y, duration);
	}

	public static Action move(float x, float y, float duration, Interpolation curve) {
		return Actions.moveBy(x, y, duration, curve);
	}

	public static Action moveAligned(float x, float y, int align, float duration) {
		return Actions.moveToAligned(x, y, align, duration);
	}

	public static Action hold(float duration) {
		return Actions.delay(duration);
	}

	public static Action callback(Runnable runnable) {
		return Actions.run(runnable);
	}

	public static Action fade(float alpha) {
		return Actions.alpha(alpha);
	}

	public static Action visible(boolean visible) {
		return Actions.visible(visible);
	}
}
