/*
 * Process-wide singleton, created eagerly at class load, that holds one Context; callers set it
 * and then read it anywhere through getInstance.
 */
package ad.core;

import android.content.Context;

public class AppContextHolder {
    private static AppContextHolder instance = new AppContextHolder();
    private Context context;

    public static AppContextHolder getInstance() {
        return instance;
    }

    private AppContextHolder() {
    }

    public Context getContext() {
        return this.context;
    }

    public void setContext(Context context) {
        if (context != null) {
            // Only the application context is kept, so a passed-in Activity is not retained.
            this.context = context.getApplicationContext();
        } else {
            this.context = null;
        }
    }
}
