/*
 * Builds image cache keys by MD5-hashing the URL together with the scale type, transform key,
 * width and height. Requests for the same URL at different sizes or transforms therefore get
 * different keys. equals and hashCode depend only on the hashed string.
 */
package app.imagecache;

/**
 * Unique identifier for a loaded image: a hash of the URL and the request options.
 * Implements equals() and hashCode() on that hash.
 */
public class ImageCacheKey implements java.io.Serializable {
    public java.lang.String key;
    
    private ImageCacheKey(java.lang.String key) {
        super();
        this.key = key;
    }
    
    @java.lang.Override()
    public boolean equals(@org.jetbrains.annotations.Nullable()
                          java.lang.Object other) {
        if (other instanceof app.imagecache.ImageCacheKey) {
            app.imagecache.ImageCacheKey otherKey = (app.imagecache.ImageCacheKey) other;
            return ad.core.BitmapUtil.objectsEqual(key, otherKey.key);
        }
        return false;
    }
    
    @java.lang.Override()
    public int hashCode() {
        return ad.core.BitmapUtil.hashOf(key, 31);
    }
    
    @org.jetbrains.annotations.NotNull()
    public static app.imagecache.ImageCacheKey create(@org.jetbrains.annotations.Nullable()
                                                      java.lang.String url, @org.jetbrains.annotations.Nullable()
                                                      requestoptions.BaseRequestOptions<?> options) {
        if (!android.text.TextUtils.isEmpty(url) && options != null) {
            // Logs the requested size in the form "width;height" before it is hashed.
            ad.core.Logger2.trace(logging.LogCategory.MARK, "ImageCacheKey", options.getWidth() + ";" + options.getHeight());
            // Example: url "a", width 100 and height 50 give the input
            // "a||<scaleType>||<transformKey>||100||50".
            java.lang.String hash = ad.core.Md5Util.md5(url + "||" + options.getScaleType() + "||" + options.getTransformKey() + "||" + options.getWidth() + "||" + options.getHeight());
            return new app.imagecache.ImageCacheKey(hash);
        }
        // An empty URL or null options all share one key, so such keys compare equal to each
        // other.
        return new app.imagecache.ImageCacheKey("");
    }
}
