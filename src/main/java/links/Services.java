package links;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.garvatia.liner.AndroidLauncher;

/**
 * Outside services the game hands links to. browser opens a link in the device's browser; it is
 * bound to the running activity by AndroidLauncher.
 */
public class Services {
    public static Browser browser;

    public static class Browser {
        private final Context context;

        public Browser(Context context) {
            this.context = context;
        }

        public void open(String uri) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AndroidLauncher.safeStartActivity(context, intent);
        }
    }
}
