/*
 * Collects the device, app and config values that the A/B test requests send, and keeps some of
 * them stored across launches. The constructor reads the FABConfig.json asset, derives device,
 * locale and version fields, restores stored ids through the inner CdsId and CdsGate helpers, and
 * last starts a background thread that reads the advertising tracking flag and then calls the
 * ready listener. The static overrides for tablet detection and logging outlive any instance and
 * are applied during construction, so they take effect for instances built after they are set.
 * Readers of limitAdTracking get false until the ready callback has fired.
 */
package com.almedex.bitest;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

class ABTestParams {

    protected final String appId;
    protected final long timeoutMs;
    protected final boolean autoAsk;
    /**
     * Not final because setTabletOverride can replace the detected value after construction.
     */
    protected String deviceType;
    protected String adDeviceType;
    protected final String deviceModel;
    protected final String osVersion;
    protected final String appVersion;
    protected final CdsId cdsId;
    protected final CdsGate cdsGate;
    protected final String language;
    protected final String installDate;
    private final Context context;
    private final ABTestParamsReady readyListener;
    protected String adjustId;
    /**
     * Written from the background thread in fetchAdvertisingId; it stays false if the lookup
     * throws.
     */
    protected boolean limitAdTracking = false;
    /**
     * Static and sent unchanged as the label field of every distribution request; empty unless
     * something assigns it.
     */
    protected static String label = "";

    /**
     * Null means detect from the screen; a non-null value replaces detection for every instance
     * built afterwards, because the field is static.
     */
    protected static Boolean tabletOverride = null;
    protected static Boolean adTabletOverride = null;
    protected static boolean logEnabled = false;
    /**
     * When non-null it wins over the config's need_log flag in each constructor.
     */
    protected static Boolean logOverride = null;

    /**
     * Throws FileNotFoundException when the asset is missing or unreadable, and JSONException when
     * the JSON is malformed, app_id is absent, or "server" is needed but found neither in storage
     * nor in the config.
     */
    protected ABTestParams(Context context, ABTestParamsReady readyListener) throws Exception {
        this.context = context;
        this.readyListener = readyListener;
        String config = readConfigAsset(context);
        // readConfigAsset swallows read errors and returns an empty string, so empty here covers
        // both a missing and an unreadable file.
        if(TextUtils.isEmpty(config)) throw new FileNotFoundException("FABConfig.json file not found in assets!!!");
        JSONObject json = new JSONObject(config);
        appId = getJsonString(json, "app_id");
        timeoutMs = getLongOrDefault(json, "timeout_ms", 3000);
        // Only the exact value 1 turns these flags on; for example auto_ask 2 gives false, and an
        // absent key gives 0 and so false.
        autoAsk  = getLongOrDefault(json, "auto_ask", 0) == 1;
        logEnabled = getLongOrDefault(json, "need_log", 0) == 1;
        if (logOverride != null) logEnabled = logOverride;
        appVersion =  getAppVersion(context);
        if (tabletOverride == null) deviceType = ABLogger.isTablet(context)?"tablet":"phone"; else deviceType = tabletOverride?"tablet":"phone";
        if (adTabletOverride == null) adDeviceType = ABLogger.isLargeScreen(context)?"tablet":"phone"; else adDeviceType = adTabletOverride?"tablet":"phone";
        deviceModel = Build.MODEL;
        osVersion = Build.VERSION.RELEASE;
        cdsId = new CdsId();
        cdsGate = new CdsGate();
        // A stored gate is used as is; the "server" value is read only when none is stored, and
        // loadCdsGate does not store it, so this branch repeats on each launch until a response
        // header sets the gate through setCdsGate.
        if (cdsGate.getCdsGate().isEmpty())
            cdsGate.loadCdsGate(resolveServer(context,json,"server"));
        language = getLanguage(context);
        installDate = getInstallDate(context);
        // Started last so every field above is assigned before the ready listener can run.
        fetchAdvertisingId(context);
    }

    protected static interface ABTestParamsReady {
        void onABTestParamsReady();
    }

    /**
     * getLong can still throw JSONException when the key exists but its value is not a number.
     */
    private long getLongOrDefault(JSONObject json, String key, long defval) throws JSONException {
        if (json.has(key)) return json.getLong(key);
        return defval;
    }

    /**
     * Empty string means no id; the getter keeps retrying storage under "cds_id" while the value
     * is empty, and the constructor primes it once.
     */
    protected class CdsId {
        private String cdsId = "";
        public CdsId() {
            getCdsId();
        }
        public String getCdsId() {
            if (cdsId.isEmpty()) cdsId = ABLogger.getString(context, "cds_id");
            return cdsId;
        }
        /**
         * Stores the id without checking for empty, unlike setCdsGate.
         */
        public void setCdsId(String id){
            cdsId = id;
            ABLogger.putString(context,"cds_id", cdsId);
        }
    }

    protected class CdsGate {
        private String cdsGate = "";
        public CdsGate() {
            getCdsGate();
        }
        private void loadCdsGate(String gate) {
            if (TextUtils.isEmpty(gate)) {
                ABLogger.log("Attempt to load empty cds-gate!!!", true);
                return;
            }
            if (!gate.startsWith("https://")) gate = "https://"+gate;
            // Only one trailing slash is removed, so that paths starting with "/" can be appended
            // directly.
            if (gate.endsWith("/")) gate = gate.substring(0, gate.length()-1);
            cdsGate = gate;
        }
        public String getCdsGate() {
            if (cdsGate.isEmpty()) cdsGate = ABLogger.getString(context, "cds_gate");
            return cdsGate;
        }
        /**
         * Same normalisation as loadCdsGate, then the result is stored under "cds_gate" so later
         * launches skip the config server.
         */
        public void setCdsGate(String gate) {
            if (TextUtils.isEmpty(gate)) {
                ABLogger.log("Attempt to set empty cds-gate!!!", true);
                return;
            }
            if (!gate.startsWith("https://")) gate = "https://"+gate;
            if (gate.endsWith("/")) gate = gate.substring(0, gate.length()-1);
            cdsGate = gate;
            ABLogger.putString(context,"cds_gate", cdsGate);
        }
    }

    /**
     * Lines are joined without separators, which leaves JSON content intact; any read error yields
     * whatever was read before it, or an empty string.
     */
    private static String readConfigAsset(Context context) {
        BufferedReader reader = null;
        StringBuilder content = new StringBuilder();
        try {   // Assets
            InputStream inputStream = context.getAssets().open("FABConfig.json");
            if (inputStream == null) throw new FileNotFoundException("ABConfig file not found in assets!!!");
            reader = new BufferedReader(new InputStreamReader(inputStream));
            String text;
            while ((text = reader.readLine()) != null) {
                content.append(text);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return content.toString();
    }

    // A stored value takes precedence over the one in the config file
    private String resolveServer(Context context, JSONObject json, String key) throws JSONException {
        // An empty stored value falls back to the config key, and getJsonString throws if the
        // config lacks it.
        String val = ABLogger.getString(context, key);
        if(val.isEmpty()) val = getJsonString(json, key);
        return val;
    }

    private String getJsonString(JSONObject json, String key) throws JSONException {
        return json.getString(key);
    }

    /**
     * Returns only the language part of the first locale, for example "en" for English as used in
     * the US, with "en" when no locale is available.
     */
    private String getLanguage(Context context) {
        Locale locale;
        if (Build.VERSION.SDK_INT >= 24) locale = context.getResources().getConfiguration().getLocales().get(0); else
            locale = context.getResources().getConfiguration().locale;
        if (locale==null) return "en";
        return locale.getLanguage();
    }

    /**
     * Falls back to "1.0" when the package cannot be looked up.
     */
    private String getAppVersion(Context context) {
        PackageInfo pinfo;
        try {
            pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return "1.0";
        }
        return pinfo.versionName;
    }

    /**
     * The thread waits 3000 ms before the lookup, and it calls the listener after both success and
     * failure, so each construction yields one ready callback, delivered on this background
     * thread.
     */
    private void fetchAdvertisingId(Context context) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                try
                {
                    sleep(3000);
                    AdvertisingIdClient.Info advIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    limitAdTracking = advIdInfo.isLimitAdTrackingEnabled();
                }
                catch (Exception e)
                {
                    ABLogger.log("Error getting idfa info: "+e.getMessage(), true);
                }
                if (readyListener!=null) readyListener.onABTestParamsReady();
            }
        };
        thread.start();
    }

    /**
     * Computed once from the first install time and stored under "installDate", so later calls
     * return the stored string; the current time is used if the package lookup fails.
     */
    private String getInstallDate(Context context) {
        String date = ABLogger.getString(context, "installDate");
        if (date.isEmpty()) {
            long firstInstall;
            try { firstInstall = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime; }
            catch (PackageManager.NameNotFoundException e) { firstInstall = Calendar.getInstance().getTimeInMillis(); }
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            GregorianCalendar tmpCalendar = new GregorianCalendar();
            tmpCalendar.setTimeZone(TimeZone.getDefault());
            tmpCalendar.setTimeInMillis(firstInstall);
            // yyyy-MM-dd in the device time zone, so for example a firstInstallTime of 0 in a UTC
            // zone gives "1970-01-01".
            date = format.format(tmpCalendar.getTime());
            ABLogger.putString(context, "installDate", date);
        }
        return date;
    }

    protected boolean isMergedIds() {
        return ABLogger.getBoolean(context,"is_merged_ids");
    }

    /**
     * Writes the static override, so instances built later also report this ad device type instead
     * of detecting it.
     */
    protected void setAdTablet(boolean value) {
        adTabletOverride = value;
        adDeviceType = adTabletOverride? "tablet" : "phone";
    }

    /**
     * An empty id is kept in the field but not stored, so the next getAdjustId falls back to the
     * last stored value.
     */
    protected void setAdjustId(String id){
        adjustId = id;
        if(!TextUtils.isEmpty(adjustId)) ABLogger.putString(context, "adjustId", adjustId);
    }

    protected String getAdjustId() {
        if (TextUtils.isEmpty(adjustId)) adjustId = ABLogger.getString(context, "adjustId");
        return adjustId;
    }

    /**
     * Although this is an instance method, it changes the static flag shared by every instance.
     */
    public void setLogEnabled(boolean value) {
        logEnabled = value;
    }

    protected void setMergedIds(boolean value){
        ABLogger.putBoolean(context,"is_merged_ids",value);
    }

    protected void setTabletOverride(boolean value) {
        tabletOverride = value;
        deviceType = tabletOverride?"tablet":"phone";
    }
}
