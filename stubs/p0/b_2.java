// libGDX join: p0.b_2 is libGDX's Color under its shrunk name: try_ is WHITE; try_() is cpy,
// for_ is add and case_ is mul.
package p0;

import com.badlogic.gdx.graphics.Color;

public class b_2 extends Color {
	public static final b_2 try_ = new b_2(Color.WHITE);

	public b_2(float r, float g, float b, float a) {
		super(r, g, b, a);
	}

	public b_2(int rgba8888) {
		super(rgba8888);
	}

	public b_2(Color color) {
		super(color);
	}

	public b_2 try_() {
		return new b_2(this);
	}

	public b_2 for_(float r, float g, float b, float a) {
		add(r, g, b, a);
		return this;
	}

	public b_2 case_(float value) {
		mul(value);
		return this;
	}
}
