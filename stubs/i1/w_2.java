// libGDX join: i1.w_2 is libGDX's VerticalGroup (scene2d.ui) under its shrunk name: k0 is
// reverse (the screens' camera is y-down, so the first child goes on top), l0 space, i0 pad,
// f0 align and d0 pack.
package i1;

import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;

public class w_2 extends VerticalGroup {
	public void k0() {
		reverse();
	}

	public void l0(float space) {
		space(space);
	}

	public void i0(float pad) {
		pad(pad);
	}

	public void f0(int align) {
		align(align);
	}

	public void d0() {
		pack();
	}
}
