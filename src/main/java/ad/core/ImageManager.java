/*
 * Lazily creates one shared manager and hands out a new loader on each call to with, after filling
 * the static userAgent once from a context.
 */
package ad.core;

import android.content.Context;
import android.text.TextUtils;

public class ImageManager {

    private static volatile ImageManager instance;
    public static String userAgent;

    private ImageManager() {

    }

    /**
     * Double-checked locking: the volatile field makes sure a second thread sees the fully built
     * instance, and only the first caller inside the lock creates it.
     */
    private static ImageManager getInstance() {
        if (instance == null) {
            synchronized (ImageManager.class) {
                if (instance == null) {
                    instance = new ImageManager();
                }
            }
        }
        return instance;
    }


    public static ImageLoader with(Context context) {
        getInstance().initUserAgent(context);
        return new ImageLoader(getInstance(), context);
    }

    /**
     * Runs only while userAgent is empty and a context is given, so the first non-null context
     * fixes the value for all later calls.
     */
    public void initUserAgent(Context context) {
        if (!TextUtils.isEmpty(userAgent)) {
            return;
        }
        if (context == null) {
            return;
        }
        userAgent = LogFileUtils.getImageDir(context);
    }

}
