// Stand-in for androidx.webkit (served only by Google's Maven): plain. There is no WebView
// package here, so the current one is unknown (null).
package androidx.webkit;

import android.content.Context;
import android.content.pm.PackageInfo;

public class WebViewCompat {
    public static PackageInfo getCurrentWebViewPackage(Context context) {
        return null;
    }
}
