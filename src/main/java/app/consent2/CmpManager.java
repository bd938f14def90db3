/*
 * Keeps the app's consent state (GDPR and CCPA flags, consent version, country, source) in one
 * lazily created singleton reached through static methods. On creation it loads the last saved
 * state from the "liner_cmp" preferences. sendUserId posts device and state parameters to the
 * metrics server's cmp-status endpoint. The asynchronous answer updates the current state in
 * place, saves it, and builds a separate pending state. commitState is meant to follow that
 * answer: it promotes the pending state, clears the dialog flag, saves and confirms consent, while
 * four atomic flags from the answer tell callers which consent dialogs to use or reset.
 */
package app.consent2;

import com.garvatia.liner.ConsentHttpClient;
import com.garvatia.liner.GameContext;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import com.badlogic.gdx.utils.JsonValue;

import app.game2.GfxUtil;
import app.game2.Prefs;

import app.game3.Constants;

public class CmpManager {
    private static CmpManager instance;
    /**
     * True by default only on iPhone; a server answer carrying isFAdsTCFDialogEnabled overrides
     * it.
     */
    private final AtomicBoolean fadsTcfDialogEnabled;
    /**
     * True by default on Android and iPhone, false elsewhere; a server answer carrying
     * isXCMPTCFDialogEnabled overrides it.
     */
    private final AtomicBoolean xcmpTcfDialogEnabled;
    /**
     * Both clean flags start false and become true only when a server answer sends the matching
     * key with value 1.
     */
    private final AtomicBoolean cleanFAdsTcfDialogState;
    private final AtomicBoolean cleanFAdsXcmpTcfDialogState;
    /**
     * Loaded from preferences in the constructor and mutated in place by the server callback, so
     * it already holds the server's GDPR and CCPA values before commitState runs.
     */
    private CmpState currentState;
    /**
     * Built by each successful server answer and consumed by applyPendingState; null before any
     * such answer and again after a commit.
     */
    private CmpState pendingState;
    private CmpListener listener;
    /**
     * Set true for every server answer, failed ones included, and never reset, so it only tells
     * that at least one answer came back.
     */
    private boolean serverResponded;

    public interface CmpListener {
        void onStateChanged(CmpState oldState, CmpState newState);
        void onError(String error);
    }

    private CmpManager() {
        fadsTcfDialogEnabled = new AtomicBoolean(GameContext.platform == GameContext.Platform.IPHONE);

        if(GameContext.platform == GameContext.Platform.ANDROID || GameContext.platform == GameContext.Platform.IPHONE) {
            xcmpTcfDialogEnabled = new AtomicBoolean(true);
        } else {
            xcmpTcfDialogEnabled = new AtomicBoolean(false);
        }
        cleanFAdsTcfDialogState = new AtomicBoolean(false);
        cleanFAdsXcmpTcfDialogState = new AtomicBoolean(false);
        // Reads preferences through Gdx.app, so the first static call must come after the libGDX
        // application is set up.
        currentState = loadStoredState();
        GfxUtil.logMessage("CMP: cached state: " + currentState.toString());
    }
    public static boolean isCleanFAdsXcmpTcfDialogState(){
        return getInstance().cleanFAdsXcmpTcfDialogState.get();
    }

    public static boolean isCleanFAdsTcfDialogState(){
        return getInstance().cleanFAdsTcfDialogState.get();
    }
    /**
     * Without a prior successful server answer there is no pending state, and the loaded state is
     * saved as it is, still with the dialog flag cleared.
     */
    public static void commitState(){
       getInstance().applyPendingState();
    }
    public static boolean isFAdsTcfDialogEnabled(){
        return getInstance().fadsTcfDialogEnabled.get();
    }

    /**
     * The answer arrives later through the callback, so state, flags and listener calls change
     * asynchronously after this returns.
     */
    public static void sendUserId(String userId) {
        getInstance().requestCmpStatus(userId);
    }

    public static boolean isXcmpTcfDialogEnabled(){
        return getInstance().xcmpTcfDialogEnabled.get();
    }

    /**
     * The server callback passes 1 when GDPR applies and 0 otherwise.
     */
    public static void storeConsent(int consent){
        ConsentStore.storeConsentValues(consent);
    }

    public static boolean isServerResponded() {
        return getInstance().serverResponded;
    }

    /**
     * Only one listener is kept; a new call replaces the previous one, and null turns
     * notifications off.
     */
    public static void setListener(CmpListener cmpListener) {
         getInstance().listener = cmpListener;
    }

    public static CmpState getCurrentState() {
        return  getInstance().currentState;
    }

    /**
     * The first call from any static method creates the instance, which triggers the preference
     * load.
     */
    private static CmpManager getInstance() {
        if (instance == null) {
            instance = new CmpManager();
        }
        return instance;
    }

    /**
     * Swaps in the pending state if a server answer produced one, then marks the dialog as handled
     * and persists.
     */
    private void applyPendingState() {
        if(pendingState != null) {
            currentState = pendingState;
            pendingState = null;
        }
        // Runs whether or not a pending state existed, so a commit always marks the dialog as
        // handled.
        currentState.setNeedShowDialog(false);
        // Persisting also writes default=false, so later launches no longer fall back to showing
        // the dialog.
        saveState(currentState);
        // Confirmation is sent with a null callback, so its outcome is not observed here.
        ConsentHttpClient.confirmConsent(null);
    }

   private static CmpState loadStoredState(){
       Preferences pref = Gdx.app.getPreferences("liner_cmp");
       // "default" stays true until saveState first runs, and it is also the fallback for
       // isNeedShowDialog, so a fresh install asks for the dialog.
       boolean isDefault = pref.getBoolean("default", true);
       // Fallbacks used when nothing is stored: GDPR applies, no consent, no CCPA, source 2 and an
       // empty country.
       return new CmpState.Builder()
               .setGdprApply(pref.getBoolean("isGDPRApply", true))
               .setGdprConsented(pref.getBoolean("isGDPRConsented", false))
               .setNeedShowDialog(pref.getBoolean("isNeedShowDialog",isDefault))
               .setCcpaApply(pref.getBoolean("isCCPAApply", false))
               .setCcpaOptOut(pref.getBoolean("isCCPAOptOut", false))
               .setConsentVersion((int) pref.getLong("currentConsentVersion", 20200801L))
               .setCountry(pref.getString("counrty", ""))
               .setSource((int)pref.getLong("source",2L))
               .setDefault(isDefault).build();
   }

    private void requestCmpStatus(String userId) {
        HashMap<String, String> params = new HashMap<>();
        // Tracking is limited if either the loaded state or the shared f_ccpa_opt_out flag reports
        // an opt-out; the shared flag stays true once a server answer sets it.
        final boolean limitTracking  = currentState.isCcpaOptOut() || Prefs.getSharedBoolean("f_ccpa_opt_out");
        // With limited tracking, the device id, locale and alternate id are all sent as the
        // literal "unknown".
        if (limitTracking){
            params.put("advertising_id", "unknown");
            params.put("locale", "unknown");
            params.put("alt_id", "unknown");
            params.put("limit_tracking", "1");
        } else {
            params.put("advertising_id", Constants.deviceIdKey);
            params.put("locale", Constants.languageCode);
            params.put("alt_id", Constants.altVariant);
            params.put("limit_tracking", "0");
        }

        params.put("is_limit_ad_tracking_enabled", Constants.loggingEnabled ? "1" : "0");
        params.put("user_id", userId);
        params.put("api_metrics_version", "1.0.0");
        params.put("advertising_id", limitTracking ? "unknown" : Constants.deviceIdKey);
        params.put("app_version", Constants.appVersion);
        params.put("package_name", Constants.bundleIdKey);
        params.put("os_name", Constants.osKey);
        params.put("os_version", ""+Constants.osName);
        // Source and consent version come from the current state, which keeps its stored values
        // until a commit promotes a pending state.
        params.put("source", ""+currentState.getSource());
        params.put("consent_ver", ""+currentState.getConsentVersion());

        final long startTime = System.currentTimeMillis();

        ConsentHttpClient.ResultCallback receiver = new ConsentHttpClient.ResultCallback() {
            @Override
            public void onResult(ConsentHttpClient.HttpAnswer answer) {
                // Elapsed time is stored in whole seconds by integer division, e.g. 2500 ms gives
                // "2".
                Prefs.putString("server_time", String.valueOf((System.currentTimeMillis() - startTime) / 1000L));
                serverResponded = true;
                // On any result other than VALID_SUCCESS, the dialog is required unless consent
                // was granted earlier; the flag goes straight to preferences and no pending state
                // is built.
                if (answer.state != ConsentHttpClient.ResultState.VALID_SUCCESS) {
                    Preferences consentPrefs = Gdx.app.getPreferences("liner_cmp");
                    boolean nsd = !Prefs.getBoolean("granted_consent");
                    consentPrefs.putBoolean("isNeedShowDialog", nsd);
                    consentPrefs.flush();
                    currentState.setNeedShowDialog(nsd);
                    GfxUtil.logMessage("CMP: CMP server error. Current cmp state: " + currentState.toString());
                    if (listener != null) {
                        listener.onError(answer.state.toString());
                    }
                    return;
                }
                JsonValue json = answer.json;
                // A successful answer without a body ends here with no listener call and no
                // pending state.
                if (json == null) {
                    return;
                }
                // Starts from the current values, so any key missing from the answer keeps its old
                // value.
                boolean isGdprApply = currentState.isGdprApply();
                boolean isGdprConsented = currentState.isGdprConsented();
                boolean needShowDialog = currentState.isNeedShowDialog();
                boolean isCcpaApply = currentState.isCcpaApply();
                boolean isCcpaOptOut = currentState.isCcpaOptOut();
                int currentConsentVer = currentState.getConsentVersion();
                currentState.getConsentVersion();
                String country = currentState.getCountry();
                int sourceVal = currentState.getSource();

                if (json.has("gdrp_apply")) {
                    isGdprApply = json.getBoolean("gdrp_apply");
                    // Source follows the GDPR answer, 0 when it applies and 1 when not; without
                    // the key it keeps the stored value.
                    sourceVal = isGdprApply ? 0 : 1;
                }
                if (json.has("gdrp_consented")) {
                    isGdprConsented = json.getBoolean("gdrp_consented");
                }
                if (json.has("gdrp_should_consent")) {
                    needShowDialog = json.getBoolean("gdrp_should_consent");
                }
                if (json.has("ccpa_apply")) {
                    isCcpaApply = json.getBoolean("ccpa_apply");
                }
                if (json.has("ccpa_optout")) {
                    isCcpaOptOut = json.getBoolean("ccpa_optout");
                }
                if (json.has("current_consent_ver")) {
                    currentConsentVer = json.getInt("current_consent_ver");
                }
                if (json.has("country"))
                    country = json.getString("country");

                // Updates the current state in place, leaving consent version and source to the
                // pending state; the dialog is required if the server asks for it or if consent
                // was never granted.
                currentState.setCountry(country)
                        .setCcpaApply(isCcpaApply)
                        .setCcpaOptOut(isCcpaOptOut)
                        .setNeedShowDialog(needShowDialog ||  !Prefs.getBoolean("granted_consent"))
                        .setGdprApply(isGdprApply)
                        .setGdprConsented(isGdprConsented);

                // Saving here already writes default=false, before the user commits anything.
                saveState(currentState);
                // needShowDialog and isDefault are not set, so the pending state carries false for
                // both.
                pendingState = new CmpState.Builder()
                        .setGdprApply(isGdprApply)
                        .setGdprConsented(isGdprConsented)
                        .setCcpaApply(isCcpaApply)
                        .setCcpaOptOut(isCcpaOptOut)
                        .setConsentVersion(currentConsentVer)
                        .setSource(sourceVal)
                        .setCountry(country)
                .build();

                GfxUtil.logMessage("CMP: new CMP status: " + pendingState.toString());

                CmpManager.storeConsent(isGdprApply?1:0);

                // Opt-out is sticky: once true it stays true even if a later answer reports no
                // opt-out, whereas the CCPA-area flag is simply overwritten.
                Prefs.putSharedBoolean("f_ccpa_opt_out", Prefs.getSharedBoolean("f_ccpa_opt_out") || pendingState.isCcpaOptOut());
                Prefs.putSharedBoolean("f_ccpa_area", pendingState.isCcpaApply());

                // A value of the wrong type is logged and does not stop the listener from being
                // notified; flags set before the failing key keep their new values.
                try{
                    if(json.has("isFAdsTCFDialogEnabled")) {
                        fadsTcfDialogEnabled.set(json.getInt("isFAdsTCFDialogEnabled") == 1);
                    }

                    if(json.has("isXCMPTCFDialogEnabled")) {
                        xcmpTcfDialogEnabled.set(json.getInt("isXCMPTCFDialogEnabled") == 1);
                    }

                    if(json.has("isNeedToCleanFAdsTCFDialogState")) {
                        cleanFAdsTcfDialogState.set(json.getInt("isNeedToCleanFAdsTCFDialogState") == 1);
                    }
                    if(json.has("isNeedToCleanFAdsXCMPTCFDialogState")) {
                        cleanFAdsXcmpTcfDialogState.set(json.getInt("isNeedToCleanFAdsXCMPTCFDialogState") == 1);
                    }
                } catch (Exception e){
                    GfxUtil.logTagged("CMP: ", "Error parsing isFAdsTCFDialogEnabled: " + e.getMessage());
                }

                // notify UI
                if (listener != null) {
                    // currentState was already updated above, so both arguments share GDPR, CCPA
                    // and country values and differ in consent version, source and the dialog
                    // flag.
                    listener.onStateChanged(currentState, pendingState);
                }
            }
        };
        ConsentHttpClient.post(GameContext.lnMetricsUrl + "/cmp-status", receiver, params, false);
    }
    /**
     * Writes every field plus default=false, then flushes once so all keys are persisted together.
     */
    private static void saveState(CmpState cmpState) {
       Preferences pref = Gdx.app.getPreferences("liner_cmp");
            pref.putBoolean("isGDPRApply", cmpState.isGdprApply());
            pref.putBoolean("isGDPRConsented", cmpState.isGdprConsented());
            pref.putBoolean("isNeedShowDialog",cmpState.isNeedShowDialog());
            pref.putBoolean("isCCPAApply",cmpState.isCcpaApply());
            pref.putBoolean("isCCPAOptOut",cmpState.isCcpaOptOut());
            pref.putLong("currentConsentVersion",cmpState.getConsentVersion());
            pref.putString("counrty",cmpState.getCountry());
            pref.putLong("source",cmpState.getSource());
            pref.putBoolean("default",false);
        GfxUtil.logMessage("CMP: storeCMP state: " + cmpState.toString());
        pref.flush();
    }

}
