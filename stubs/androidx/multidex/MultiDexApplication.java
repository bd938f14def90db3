// Stand-in for androidx.multidex's MultiDexApplication: plain; one dex file needs no installing,
// so it is an Application as it is.
package androidx.multidex;

import android.app.Application;

public class MultiDexApplication extends Application {
}
