// libGDX join: widgets.ButtonListener is libGDX's ClickListener (scene2d.utils) under another name.
package widgets;

import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class ButtonListener extends ClickListener {
}
