/*
 * Collects the settings and device facts used for config requests. The constructor reads
 * FABConfig.json from the assets, applies the static overrides set before init, loads persisted
 * ids from NetUtils storage, and then starts a background thread whose end calls the
 * ReadyListener; that call moves AbTestManager to INITIALIZED. Values saved through NetUtils
 * (install date, cds id, gate, adjust id, merged flag) outlive the instance. The static overrides
 * and log flag are shared by all instances.
 */
package app.abtest;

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
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

class SdkConfig {


    protected final String appId;
    protected final long timeoutMs;
    protected final boolean autoAsk;
    /**
     * Static, so the instance setter and the constructor both write the one shared flag.
     */
    protected static boolean logEnabled;
    protected final String language;
    protected final String installDate;
    protected final String appVersion;
    protected final String deviceModel;
    protected final String osVersion ;
    protected String deviceType;
    protected String deviceLayout;
    protected boolean limitAdTracking = false;
    protected final CdsIdHolder cdsIdHolder;
    protected final CdsGate cdsGateHolder;
    protected String adjustId;
    /**
     * Null means unset; AbTestManager fills these before init, and the constructor lets them win
     * over the config file and the screen checks.
     */
    protected static Boolean logOverride;
    protected static Boolean tabletOverride;
    protected static Boolean layoutOverride;
    protected static String cachedValue = "";
    private final Context appContext;
    private final ReadyListener readyListener;

    protected SdkConfig(Context appContext, ReadyListener readyListener) throws Exception {
        this.appContext = appContext;
        this.readyListener = readyListener;
        final String config = readAssetConfig(appContext);
        // An empty string covers both a missing asset and an empty file, because readAssetConfig
        // only prints its I/O errors.
        if (TextUtils.isEmpty(config)) {
            throw new FileNotFoundException("FABConfig.json file not found in assets!!!");
        }
        JSONObject configObject = new JSONObject(config);
        // getString throws when app_id is absent, which fails init.
        appId = getJsonString(configObject, "app_id");
        // Defaults are a 3000 ms timeout with auto_ask and need_log off; the flags are on only for
        // exactly 1, so 2 counts as off.
        timeoutMs = getLongOrDefault(configObject, "timeout_ms", 3000);
        autoAsk = getLongOrDefault(configObject, "auto_ask", 0) == 1;
        logEnabled = getLongOrDefault(configObject, "need_log", 0) == 1;
        if(logOverride != null) {
            logEnabled = logOverride;
        }
        appVersion = getAppVersion(appContext);
        // Type and layout use separate screen checks unless overridden; both map true to "tablet".
        if(tabletOverride == null) {
            deviceType =  NetUtils.isLargeScreen(appContext) ? "tablet" : "phone";
        } else {
            deviceType = tabletOverride ? "tablet" : "phone";
        }
        if(layoutOverride == null) {
            deviceLayout = NetUtils.isWideScreen(appContext) ? "tablet" : "phone";
        } else {
            deviceLayout = layoutOverride ? "tablet" : "phone";
        }
        deviceModel = Build.MODEL;
        osVersion = Build.VERSION.RELEASE;
        cdsIdHolder = new CdsIdHolder();
        cdsGateHolder = new CdsGate();
        // A gate already persisted under cds_gate wins; otherwise server is read, and a value
        // cached under "server" in NetUtils storage is preferred over the JSON.
        if (cdsGateHolder.getCdsGate().isEmpty()) {
            cdsGateHolder.loadGate(getConfigString(appContext, configObject, "server"));
        }
        language = getLanguage(appContext);
        installDate = getInstallDate(appContext);
        // Last step: it starts the thread that calls onReady, so all fields above are assigned
        // before AbTestManager reacts.
        fetchAdvertisingId (appContext);
    }


    private long getLongOrDefault(JSONObject configObject, String key, long defaultValue) throws JSONException {
        if(configObject.has(key)) {
            // A present key whose value is not numeric throws instead of falling back to the
            // default.
            return configObject.getLong(key);
        } else {
            return defaultValue;
        }
    }


    /**
     * Lines are joined without separators, which JSON parsing tolerates; on an I/O failure the
     * error is printed and the text read so far is returned, possibly empty.
     */
    private static String readAssetConfig(Context context) {
        StringBuilder buf = new StringBuilder();
        InputStream json;
        BufferedReader in = null;
        try {
            json = context.getAssets().open("FABConfig.json");
            if (json == null) {
                throw new FileNotFoundException("ABConfig file not found in assets!!!");
            }
            in = new BufferedReader(new InputStreamReader(json));
            String str;
            while ((str = in.readLine()) != null) {
                buf.append(str);
            }
            in.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (java.io.IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (java.io.IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return buf.toString();
    }


    private String getConfigString(Context context, JSONObject config, String key) throws JSONException {
        String cachedString = NetUtils.readString(context, key);
        // An empty cached string falls through to the JSON, where a missing key throws.
        return cachedString.isEmpty() ? getJsonString(config, key) : cachedString;
    }


    private String getJsonString(JSONObject config, String key) throws JSONException {
        return config.getString(key);
    }


    private String getLanguage(Context context) {
        Locale current;
        // From API 24 the first entry of the locale list is used; "en" is returned only when no
        // locale is found.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            current = context.getResources().getConfiguration().getLocales().get(0);
        } else {
            current = context.getResources().getConfiguration().locale;
        }
        return (current == null) ? "en" : current.getLanguage();
    }


    private String getAppVersion(Context context) {
        String version;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Used when the package lookup fails.
            version = "1.0";
        }
        return version;
    }


    private void fetchAdvertisingId(final Context context) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    // Waits 3 s, then reads only the limit-ad-tracking flag; onReady below is
                    // called even when the lookup throws, so init still completes.
                    Thread.sleep(3000);
                    AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    limitAdTracking = idInfo.isLimitAdTrackingEnabled();
                } catch (Exception ex) {
                    NetUtils.log("Error getting idfa info: " + ex.getMessage(), true);
                }
                if (readyListener != null) {
                    readyListener.onReady();
                }
            }
        };
        thread.start();
    }

    private String getInstallDate(Context context) {
        // Computed once and saved, so later launches reuse the stored string instead of
        // recomputing it.
        String date = NetUtils.readString(context, "installDate");
        if (date.isEmpty()) {
            long installedAt;
            try {
                installedAt = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            } catch (PackageManager.NameNotFoundException nameNotFound) {
                // Falls back to the current time when the package lookup fails.
                installedAt = Calendar.getInstance().getTimeInMillis();
            }
            // Formatted as yyyy-MM-dd in the device's default time zone, with US digits whatever
            // the locale.
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            Calendar calendar = new GregorianCalendar();
            calendar.setTimeZone(TimeZone.getDefault());
            calendar.setTimeInMillis(installedAt);
            date = formatter.format(calendar.getTime());
            NetUtils.saveString(context, "installDate", date);
        }
        return date;
    }


    protected boolean isIdsMerged() {
        return NetUtils.readBoolean(appContext, "is_merged_ids");
    }


    protected void setLayoutOverride(boolean isLayout) {
        // Writes the static override, so a later SdkConfig keeps it, and updates this instance's
        // layout at once.
        layoutOverride = isLayout;
        this.deviceLayout = isLayout ? "tablet" : "phone";
    }

    protected void setAdjustId(String adjustId) {
        this.adjustId = adjustId;
        if (!TextUtils.isEmpty(adjustId)) {
            // Persisted only when non-empty, so a blank id never overwrites a saved one.
            NetUtils.saveString(appContext, "adjustId", adjustId);
        }
    }


    protected String getAdjustId() {
        // Falls back to the saved value when the field is empty, so an id set in an earlier launch
        // is still matched.
        if (TextUtils.isEmpty(adjustId)) {
            adjustId = NetUtils.readString(appContext, "adjustId");
        }
        return adjustId;
    }

    protected interface ReadyListener {
        void onReady();
    }

    /**
     * Reads the cds id lazily; while the field is empty, each get reads storage again until a
     * non-empty value appears.
     */
    protected class CdsIdHolder {
        private String cdsId = "";

        public CdsIdHolder() {
            getCdsId();
        }


        public String getCdsId() {
            if (cdsId.isEmpty()) {
                cdsId = NetUtils.readString(appContext, "cds_id");
            }
            return cdsId;
        }


        public void setCdsId(String id) {
            // Persists under cds_id even when empty; an empty value makes the next getCdsId read
            // storage again.
            cdsId = id;
            NetUtils.saveString(appContext, "cds_id", cdsId);
        }

    }

    protected class CdsGate {
        private String gate = "";

        public CdsGate() {
            getCdsGate();
        }

        /**
         * Unlike setCdsGate it does not persist, so a gate from the config file is read again on
         * each init.
         */
        private void loadGate(String gate) {
            if (TextUtils.isEmpty(gate)) {
                NetUtils.log("Attempt to load empty cds-gate!!!", true);
                return;
            }
            if (!gate.startsWith("https://")) {
                gate = "https://" + gate;
            }
            // Only one trailing slash is removed.
            if (gate.endsWith("/")) {
                gate = gate.substring(0, gate.length() - 1);
            }
            this.gate = gate;
        }


        public String getCdsGate() {
            if (gate.isEmpty()) {
                gate = NetUtils.readString(appContext, "cds_gate");
            }
            return gate;
        }


        public void setCdsGate(String gate) {
            if (TextUtils.isEmpty(gate)) {
                NetUtils.log("Attempt to set empty cds-gate!!!", true);
                return;
            }
            if (!gate.startsWith("https://")) {
                gate = "https://" + gate;
            }
            if (gate.endsWith("/")) {
                gate = gate.substring(0, gate.length() - 1);
            }
            this.gate = gate;
            // Persisted, so the constructor finds it and skips the config file's server value.
            NetUtils.saveString(appContext, "cds_gate", gate);
        }
    }

    public void setLogEnabled(boolean logEnabled) {
        // Writes the static flag through the instance, so every SdkConfig sees the change.
        this.logEnabled = logEnabled;
    }

    protected void setIdsMerged(boolean value) {
        // Stored through NetUtils, so the merged state survives restarts; AbTestManager writes
        // false after a failed match.
        NetUtils.saveBoolean(appContext, "is_merged_ids", value);
    }

    protected void setTabletOverride(boolean isTablet) {
        tabletOverride = isTablet;
        // Writes both the static override and this instance's deviceType, as setLayoutOverride
        // does for the layout.
        this.deviceType = isTablet ? "tablet" : "phone";
    }
}
