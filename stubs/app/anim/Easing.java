// libGDX join: app.anim.Easing is libGDX's Interpolation under other names (see motion.Easing); lerp
// is apply(start, end, a).
package app.anim;

import com.badlogic.gdx.math.Interpolation;

public class Easing extends motion.Easing {
	public static final Easing EASE_OUT = new Easing(Interpolation.pow2Out);
	public static final Easing SMOOTH = new Easing(Interpolation.smooth);

	public Easing(Interpolation curve) {
		super(curve);
	}

	public float lerp(float start, float end, float a) {
		return apply(start, end, a);
	}
}
