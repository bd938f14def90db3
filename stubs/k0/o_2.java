// libGDX join: k0.o_2 is libGDX's TextureAtlasLoader under its shrunk name; a_2 its TextureAtlasParameter.
package k0;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.TextureAtlasLoader;

public class o_2 extends TextureAtlasLoader {
	public o_2(FileHandleResolver resolver) {
		super(resolver);
	}

	public static class a_2 extends TextureAtlasLoader.TextureAtlasParameter {
		public a_2(boolean flip) {
			super(flip);
		}
	}
}
