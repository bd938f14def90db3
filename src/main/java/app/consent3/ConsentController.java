/*
 * Routes consent requests from any thread onto the Android main looper and hands them to a TCF
 * consent manager when that manager's library is present. A static initializer creates the
 * singleton and probes for the library once at class load. If the library is found, sdk is built
 * and, under Unity, the listener defaults to the plugin's delegate. Public methods post private
 * helpers through runOnMain, and each helper that calls sdk skips the call while sdk is null.
 * Posts run in order on one looper, so an initAsync made before loadConsentInfo is handled first.
 */
package app.consent3;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tcf.consent.TcfConsentManager;

import com.lanbezo.fadscontroler.FadsLogger;
import com.lanbezo.fadscontroler.FadsProxy;
import com.lanbezo.fadscontroler.FadsProxyUnityPlugin;

import org.jetbrains.annotations.NotNull;

import tcf.TcfConsentApi;

import consent.ConsentListener;

import kotlin.Unit;

import ads.tcf.TcfDataModel;

import kotlin.jvm.functions.Function0;

public class ConsentController {
    @Nullable
    public static volatile ConsentController instance;
    @Nullable
    public static volatile TcfConsentApi sdk;
    @Nullable
    public static volatile Handler mainHandler;

    @Nullable
    private static volatile ConsentListener callback;



    /**
     * Returns at once; the lock covers only the post, and initSdk runs later on the main thread
     * with these arguments captured.
     */
    public static synchronized void initAsync(
            @NonNull Activity activity,
            boolean testModeEnabled,
            String xCmpAbTestName,
            String xCmpAbTestGroup,
            String store
    ) {
        ConsentController.runOnMain(()-> ConsentController.initSdk(
                activity,
                testModeEnabled,
                xCmpAbTestName,
                xCmpAbTestGroup,
                store
        ));
    }

    public static synchronized void loadConsentInfo(@NonNull Activity activity) {
        ConsentController.runOnMain(() -> ConsentController.loadConsentInfoNow(activity));
    }

    public static synchronized void showPrivacyOptions(@NonNull Activity activity) {
        ConsentController.runOnMain(() -> ConsentController.showPrivacyOptionsNow(activity));
    }

    @Nullable
    public static ConsentListener getCallback() {
        return callback;
    }

    public static void setCallback(@Nullable ConsentListener consentListener) {
        callback = consentListener;
    }

    /**
     * Unlike setCallback, which writes immediately on the caller's thread, this queues the write
     * behind anything already posted.
     */
    public static void setCallbackOnMain(ConsentListener consentListener) {
        ConsentController.runOnMain(() -> ConsentController.applyCallback(consentListener));
    }

    /**
     * Has no lock of its own; it is reached only from the synchronized runOnMain, so just one
     * Handler gets created.
     */
    private static Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    private static void ensureInitialized() {
        if (instance == null) {
            instance = new ConsentController();
        }

        if (sdk == null) {
            ConsentController.initIfClassExists();
        }
    }

    private static void initIfClassExists() {
        try {
            // Passing false loads the class without running its static initializer; if the class
            // is absent, the exception is caught below and logged, and sdk stays null.
            Class.forName("com.dalmelio.xcmp.domain.ConsentInformation", false, ConsentController.class.getClassLoader());
            sdk = new TcfConsentManager();
            if (FadsProxyUnityPlugin.isUnityPlayerClassExist()) {
                ConsentController.setCallback(FadsProxyUnityPlugin.getFAdsTCFConsentDelegate());
            }
        } catch (Exception e) {
            FadsLogger.LogController.writeLog("FAdsTCFxCMPsdk initTCFxCMPSDKifClassExist error: " + e.getLocalizedMessage());
        }
    }

    public static synchronized void runOnMain(@NotNull final Function0<Object> function0) {
        Handler handler = getMainHandler();
        if (handler != null) {
            // The lambda's return value is dropped, and the body goes to the back of the queue
            // even when the caller is already on the main thread.
            handler.post(function0::invoke);
        }
    }

    private static Object initSdk(
            Activity activity,
            boolean testModeEnabled,
            String xCmpAbTestName,
            String xCmpAbTestGroup,
            String store
    ) {
        FadsProxy.findUnityClassAndInitialize(activity);
        if (sdk != null) {
            sdk.initialize(new TcfDataModel.Builder()
                    .setActivity(activity)
                    .setTestModeEnabled(testModeEnabled)
                    .setXCmpAbTestName(xCmpAbTestName)
                    .setXCmpAbTestGroup(xCmpAbTestGroup)
                    .setStore(store)
                    .build());
        }
        // Every posted body returns Unit.INSTANCE as its lambda result.
        return Unit.INSTANCE;
    }

    private static Object applyCallback(ConsentListener consentListener) {
        ConsentController.setCallback(consentListener);
        return Unit.INSTANCE;
    }

    private static Object loadConsentInfoNow(Activity activity) {
        if (sdk != null) {
            sdk.showConsentForm(new TcfDataModel.Builder().setActivity(activity).build());
        }
        return Unit.INSTANCE;
    }

    private static Object showPrivacyOptionsNow(Activity activity) {
        if (sdk != null) {
            sdk.showPreferenceCenter(new TcfDataModel.Builder().setActivity(activity).build());
        }
        return Unit.INSTANCE;
    }

    /**
     * Unlike the other entry points, this calls resetConsent directly on the caller's thread,
     * under the class lock, instead of posting it.
     */
    public static synchronized void showConsentForm(@NonNull Activity activity) {
        if (sdk == null) return;
        sdk.resetConsent(new TcfDataModel.Builder()
                .setActivity(activity)
                .build());
    }

    static {
        // Runs once when the class loads, so instance and the library probe are settled before any
        // static method executes.
        ConsentController.ensureInitialized();
    }
}
