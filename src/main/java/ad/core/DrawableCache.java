/*
 * Image lookup keyed by URL plus display options. getDrawable checks a process-wide in-memory LRU
 * cache first; on a miss it decodes from a file and stores bitmap results back in memory. One
 * lazily created instance owns the cache, and reads and writes of it are synchronized on the cache
 * object. A URL starting with http is mapped to a file under ImageManager.userAgent, while any
 * other URL is treated as a local path. An empty URL or null options gives null without touching
 * either level.
 */
package ad.core;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.LruCache;

import app.imagecache.ImageCacheKey;
import ad.core.display.DisplayOptions;

import java.io.File;

public class DrawableCache {
    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully built
     * cache.
     */
    private static volatile DrawableCache instance;
    private LruCache<ImageCacheKey, Drawable> memoryCache;

    private DrawableCache() {
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory());
        // The budget is one eighth of the heap limit in bytes; for example, a 256 MB limit gives a
        // 32 MB cache.
        final int cacheSize = maxMemory / 8;
        memoryCache = new LruCache<ImageCacheKey, Drawable>(cacheSize) {
            @Override
            protected int sizeOf(ImageCacheKey key, Drawable value) {
                // Bitmap drawables are weighed by their bitmap's byte size, so the budget counts
                // memory; any other drawable falls back to LruCache's default weight of 1.
                if (value instanceof BitmapDrawable) {
                    BitmapDrawable drawable = ((BitmapDrawable) value);
                    return BitmapUtil.getBitmapSize(drawable.getBitmap());
                }
                return super.sizeOf(key, value);
            }
        };
    }

    private Drawable getCachedDrawable(String url, DisplayOptions options) {
        Drawable drawable = null;
        if (!TextUtils.isEmpty(url) && options != null) {
            try {
                // The key is built from both the URL and the options, so the same URL with
                // different options is a separate entry.
                ImageCacheKey cacheKey = ImageCacheKey.create(url, options);
                drawable = readMemoryCache(cacheKey);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return drawable;
    }

    public static DrawableCache getInstance() {
        if (instance == null) {
            synchronized (DrawableCache.class) {
                if (instance == null) {
                    instance = new DrawableCache();
                }
            }
        }
        return instance;
    }

    private Drawable readMemoryCache(ImageCacheKey key) {
        Drawable drawable = null;
        if (key != null && memoryCache != null) {
            synchronized (memoryCache) {
                drawable = memoryCache.get(key);
            }
        }
        return drawable;
    }


    private File getCacheFile(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        File file = null;
        try {
            // Lowercasing makes the prefix check case-insensitive; https URLs match this prefix
            // too.
            if (url.toLowerCase().startsWith("http")) {
                file = new File(ImageManager.userAgent, CommonUtils.fetchIfHttp(url));
            } else {
                file = new File(url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    private void putMemoryCache(ImageCacheKey key, Drawable drawable) {
        if (key != null && drawable != null && memoryCache != null) {
            synchronized (memoryCache) {
                memoryCache.put(key, drawable);
            }
        }
    }

    /**
     * Decodes from the resolved file and caches the result in memory only when it is a
     * BitmapDrawable; a null file, a failed decode or an exception gives null.
     */
    public Drawable loadFromFile(String url, DisplayOptions options) {
        Drawable bitmap = null;
        if (!TextUtils.isEmpty(url) && options != null) {
            try {
                File file = getCacheFile(url);
                bitmap = ImageDecoder.loadDrawable(file, options);
                if (bitmap != null && bitmap instanceof BitmapDrawable) {
                    ImageCacheKey cacheKey = ImageCacheKey.create(url, options);
                    putMemoryCache(cacheKey, bitmap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Memory first, then file; because loadFromFile fills memory, a repeat call with the same URL
     * and options is answered from the cache.
     */
    public Drawable getDrawable(String url, DisplayOptions options) {
        Drawable bitmap = null;
        if (!TextUtils.isEmpty(url) && options != null) {
            bitmap = getCachedDrawable(url, options);
            if (bitmap == null) {
                bitmap = loadFromFile(url, options);
            }
        }
        return bitmap;
    }
}
