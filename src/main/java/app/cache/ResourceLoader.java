package app.cache;

import j0.GameCallback;

import p0.BannerListener;

public interface ResourceLoader {

    /**
     * Resolves a name by asking converter for a BannerListener and returns its result as is.
     */
    public static class ConverterResourceLoader implements ResourceLoader {
        public final GameCallback converter;

        public ConverterResourceLoader(GameCallback converter) {
            this.converter = converter;
        }

        @Override
        public BannerListener load(String name) {
            return converter.get(name, BannerListener.class);
        }
    }

    BannerListener load(String name);
}
