// libGDX join: k0.AdsListeners is libGDX's TextureAtlasLoader under another name (see k0.o_2);
// LoadParams its TextureAtlasParameter.
package k0;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;

public class AdsListeners extends o_2 {
	public AdsListeners(FileHandleResolver resolver) {
		super(resolver);
	}

	public static class LoadParams extends o_2.a_2 {
		public LoadParams(boolean flip) {
			super(flip);
		}
	}
}
