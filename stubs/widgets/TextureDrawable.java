// libGDX join: widgets.TextureDrawable is libGDX's TextureRegionDrawable under another name.
package widgets;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class TextureDrawable extends TextureRegionDrawable {
	public TextureDrawable(TextureRegion region) {
		super(region);
	}
}
