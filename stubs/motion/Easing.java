// libGDX join: motion.Easing is libGDX's Interpolation under other names; approach is apply(start, end, a).
package motion;

import com.badlogic.gdx.math.Interpolation;

public class Easing extends Interpolation {
	public static final Easing smooth = new Easing(Interpolation.smooth);
	public static final Easing easeIn = new Easing(Interpolation.pow2In);
	public static final Easing easeOut = new Easing(Interpolation.pow2Out);
	public static final Easing easeInOut = new Easing(Interpolation.pow2);

	private final Interpolation curve;

	public Easing(Interpolation curve) {
		this.curve = curve;
	}

	@Override
	public float apply(float a) {
		return curve.apply(a);
	}

	public float approach(float start, float end, float a) {
		return apply(start, end, a);
	}
}
