// libGDX join: i1.y_2 is libGDX's Table (scene2d.ui) under its shrunk name; d0 is pack.
package i1;

import com.badlogic.gdx.scenes.scene2d.ui.Table;

public class y_2 extends Table {
	public void d0() {
		pack();
	}
}
