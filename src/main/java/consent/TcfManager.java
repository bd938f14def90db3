/*
 * Static entry point that drives a TCF consent controller and keeps the listener it reports to.
 * When the class loads, it creates the controller only if the consent SDK class can be found;
 * otherwise tcfController stays null and every controller call is skipped. initialize,
 * requestConsentUpdate, showPrivacyOptionsForm and setDelegateOnMain are posted to the main
 * looper, so they run later and in post order. loadConsentForm and setDelegate act at once on the
 * calling thread. Each controller call receives a fresh TcfDataModel built around the given
 * activity.
 */
package consent;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanbezo.fadscontroler.FadsLogger;
import com.lanbezo.fadscontroler.FadsProxy;
import com.lanbezo.fadscontroler.FadsProxyUnityPlugin;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;

import tcf.TcfConsentApi;
import tcf.TcfConsentController;

import ads.tcf.TcfDataModel;

public final class TcfManager {
    @Nullable
    public static volatile Handler mainHandler;
    @Nullable
    private static volatile ConsentListener delegate;
    @Nullable
    public static volatile TcfManager instance;
    @Nullable
    public static volatile TcfConsentApi tcfController;

    @Nullable
    public static ConsentListener getDelegate() {
        return delegate;
    }

    public static synchronized void initialize(@NonNull final Activity activity, final boolean testing) {
        runOnMainThread(new Function0() {
            @Override
            public final Object invoke() {
                return initializeAndLoad(activity, testing);
            }
        });
    }

    private static Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    // Only sets up the controller when the Google UMP SDK is on the classpath.
    private static void initTcfGoogleSdk() {
        try {
            // Passing false looks up the class without running its static initializer. A missing
            // class throws ClassNotFoundException, which is caught below and leaves tcfController
            // null.
            Class.forName("com.google.android.ump.ConsentInformation", false, TcfManager.class.getClassLoader());
            tcfController = new TcfConsentController();
            if (FadsProxyUnityPlugin.isUnityPlayerClassExist()) {
                setDelegate(FadsProxyUnityPlugin.getFAdsTCFConsentDelegate());
            }
        } catch (Exception e) {
            FadsLogger.LogController.writeLog("FAdsTCFCmpSDK initTCFGoogleSDKifClassExist error: " + e.getLocalizedMessage());
        }
    }

    /**
     * Called only from the static initializer, so it runs once per class load, before any public
     * method body.
     */
    private static void ensureInitialized() {
        if (instance == null) {
            instance = new TcfManager();
        }
        if (tcfController == null) {
            initTcfGoogleSdk();
        }
    }

    public static synchronized void loadConsentForm(@NonNull Activity activity) {
        TcfConsentApi controller = tcfController;
        if (controller != null) {
            // Runs on the caller's thread rather than being posted, so it can reach the controller
            // before an earlier posted initialize has run.
            controller.resetConsent(new TcfDataModel.Builder().setActivity(activity).build());
        }
    }

    private static Object applyDelegate(ConsentListener consentListener) {
        setDelegate(consentListener);
        return Unit.INSTANCE;
    }

    public static synchronized void showPrivacyOptionsForm(@NonNull final Activity activity) {
        runOnMainThread(new Function0() {
            @Override
            public final Object invoke() {
                return showPrivacyOptions(activity);
            }
        });
    }

    public static synchronized void runOnMainThread(@NotNull final Function0 action) {
        if (getMainHandler() != null) {
            // Handler.post always enqueues, so the action runs on a later turn of the main loop
            // even when called from the main thread; the value returned by invoke is discarded.
            getMainHandler().post(new Runnable() {
                @Override
                public final void run() {
                    action.invoke();
                }
            });
        }
    }

    public static void setDelegate(@Nullable ConsentListener consentListener) {
        delegate = consentListener;
    }

    private static Object initializeAndLoad(Activity activity, boolean testing) {
        // Unity setup runs whether or not a controller exists; testing becomes the data model's
        // test-mode flag.
        FadsProxy.findUnityClassAndInitialize(activity);
        TcfConsentApi tcfConsentApi = tcfController;
        if (tcfConsentApi != null) {
            tcfConsentApi.initialize(new TcfDataModel.Builder().setActivity(activity).setTestModeEnabled(testing).build());
        }
        return Unit.INSTANCE;
    }

    public static synchronized void requestConsentUpdate(@NonNull final Activity activity) {
        runOnMainThread(new Function0() {
            @Override
            public final Object invoke() {
                return requestConsentForm(activity);
            }
        });
    }

    private static Object showPrivacyOptions(Activity activity) {
        TcfConsentApi controller = tcfController;
        if (controller != null) {
            controller.showPreferenceCenter(new TcfDataModel.Builder().setActivity(activity).build());
        }
        return Unit.INSTANCE;
    }

    public static void setDelegateOnMain(final ConsentListener consentListener) {
        runOnMainThread(new Function0() {
            @Override
            public final Object invoke() {
                return applyDelegate(consentListener);
            }
        });
    }

    private static Object requestConsentForm(Activity activity) {
        TcfConsentApi controller = tcfController;
        if (controller != null) {
            controller.showConsentForm(new TcfDataModel.Builder().setActivity(activity).build());
        }
        return Unit.INSTANCE;
    }

    static {
        // Runs once, on first use of the class, so the controller and the Unity delegate are
        // chosen before any public method runs.
        ensureInitialized();
    }
}
