// libGDX join: p0.BannerListener is libGDX's Texture under another name.
package p0;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;

public class BannerListener extends Texture {
	public BannerListener(FileHandle file) {
		super(file);
	}
}
