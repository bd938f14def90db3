/*
 * Holds process-wide consent state in static volatile fields that are filled once by the static
 * initializer when the class loads. That initializer creates the singleton and the TCF consent
 * implementation. When the Unity player class is present, it also takes the consent delegate from
 * the Unity plugin.
 */
package app.consent6;

import androidx.annotation.Nullable;

import com.lanbezo.fadscontroler.FadsLogger;
import com.lanbezo.fadscontroler.FadsProxyUnityPlugin;

import tcf.TcfConsentApi;

import app.consent5.OneTrustTcfCmp;

import consent.ConsentListener;

public final class AdsConsentManager {
    @Nullable
    public static volatile AdsConsentManager instance;
    @Nullable
    public static volatile TcfConsentApi tcfSdk;
    @Nullable
    private static volatile ConsentListener consentDelegate;
    
    public AdsConsentManager() {
        super();
    }
    
    @Nullable
    public static ConsentListener getConsentDelegate() {
        return consentDelegate;
    }
    
    public static void setConsentDelegate(@Nullable ConsentListener consentDelegate) {
        AdsConsentManager.consentDelegate = consentDelegate;
    }
    
    /**
     * The null checks leave any existing instance or SDK in place if this ever runs again.
     */
    private static void initialize() {
        if (instance == null) {
            instance = new AdsConsentManager();
        }
        if (tcfSdk == null) {
            initTcfSdk();
        }
    }
    
    private static void initTcfSdk() {
        try {
            tcfSdk = new OneTrustTcfCmp();
            // Inside a Unity build the consent delegate comes from the Unity plugin.
            if (FadsProxyUnityPlugin.isUnityPlayerClassExist()) {
                setConsentDelegate(FadsProxyUnityPlugin.getFAdsTCFConsentDelegate());
            }
        } catch (Exception e) {
            // If the OneTrustTcfCmp constructor throws, tcfSdk stays null. If the Unity step
            // throws, the created SDK is kept but no delegate is set.
            FadsLogger.LogController.writeLog("FAdsTCFCmpSDK initTCFGoogleSDKifClassExist error: " + e.getLocalizedMessage());
        }
    }
    
    static {
        initialize();
    }
}
