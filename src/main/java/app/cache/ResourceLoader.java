package app.cache;

import com.badlogic.gdx.assets.AssetManager;

import com.badlogic.gdx.graphics.Texture;

public interface ResourceLoader {

    /**
     * Resolves a name by asking the asset manager for a Texture and returns its result as is.
     */
    public static class ConverterResourceLoader implements ResourceLoader {
        public final AssetManager assetManager;

        public ConverterResourceLoader(AssetManager assetManager) {
            this.assetManager = assetManager;
        }

        @Override
        public Texture load(String name) {
            return assetManager.get(name, Texture.class);
        }
    }

    Texture load(String name);
}
