// libGDX join: k0.FontLoader is libGDX's BitmapFontLoader under another name; FontLoaderParams its BitmapFontParameter.
package k0;

import com.badlogic.gdx.assets.loaders.BitmapFontLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;

public class FontLoader extends BitmapFontLoader {
	public FontLoader(FileHandleResolver resolver) {
		super(resolver);
	}

	public static class FontLoaderParams extends BitmapFontLoader.BitmapFontParameter {
	}
}
