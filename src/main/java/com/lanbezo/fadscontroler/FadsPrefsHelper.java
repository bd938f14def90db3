/*
 * Keeps the proxy's persistent state: lazily opened SharedPreferences files, the config and
 * consent stores built on them, and the proxy config file on disk. Consent is derived by combining
 * flags across four preference files, where a present key counts as stored even if its value is
 * false. writeToFile validates the config JSON, re-serializes it, encodes it with ConfigCodec and
 * saves it privately; readFromFile reads that file together with the bundled asset and hands both
 * back after decodeString. initPreferences must run before the consent readers,
 * migrateLegacyConsent and the first getConfigStore call, because those read the static preference
 * fields directly.
 */
package com.lanbezo.fadscontroler;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

import storage.ConfigStore;
import storage.ConfigStoreImpl;
import storage.ConsentStore;
import storage.ConsentStoreImpl;

final public class FadsPrefsHelper {

    // --- Prefs (lazy-init)
    public static SharedPreferences storageV4Prefs = null;       // fads_storage_v4
    public static SharedPreferences storageV3Prefs = null;       // fads_storage_v3
    public static SharedPreferences fadsStoragePrefs = null;     // fads_storage
    public static SharedPreferences fadsKitPrefs = null;         // fadskit
    public static SharedPreferences defaultPrefs = null;         // default (PreferenceManager)
    public static SharedPreferences proxyPrefs = null;           // proxy_storage
    public static SharedPreferences abTestPrefs = null;          // FAdsABTestConfig

    public static ConfigStore configStore = null;        // синглтон хранилища настроек прокси (поверх proxyPrefs)
    public static ConsentStore consentStore = null;      // синглтон хранилища поверх abTestPrefs и configStore

    /**
     * Only gates the verbose logging in writeToFile. It is atomic so that setDebugLogging from any
     * thread is seen without taking the class lock.
     */
    public static final AtomicBoolean debugLogging = new AtomicBoolean(false);

    // prefs lazy init
    public static synchronized void initPreferences(Activity activity) {
        // Each field is assigned only on the first call; later calls with another activity keep
        // the instances already opened.
        if (fadsStoragePrefs == null) {
            fadsStoragePrefs = activity.getSharedPreferences("fads_storage", Context.MODE_PRIVATE);
        }
        if (fadsKitPrefs == null) {
            fadsKitPrefs = activity.getSharedPreferences("fadskit", Context.MODE_PRIVATE);
        }
        if (storageV3Prefs == null) {
            storageV3Prefs = activity.getSharedPreferences("fads_storage_v3", Context.MODE_PRIVATE);
        }
        if (storageV4Prefs == null) {
            storageV4Prefs = activity.getSharedPreferences("fads_storage_v4", Context.MODE_PRIVATE);
        }
        if (defaultPrefs == null) {
            defaultPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
        }
        if (proxyPrefs == null) {
            proxyPrefs = activity.getSharedPreferences("proxy_storage", Context.MODE_PRIVATE);
        }
        if (abTestPrefs == null) {
            abTestPrefs = activity.getSharedPreferences("FAdsABTestConfig", Context.MODE_PRIVATE);
        }
    }

    // --- Consent flags stored in SharedPreferences ---
    public static synchronized boolean isConsentGranted() {
        // Short-circuit OR across the four files. For example, fads_storage holding false and
        // fads_storage_v4 holding true yields true; any file not yet opened counts as false.
        return readGrantConsent(fadsStoragePrefs)
                || readGdprConsented(fadsKitPrefs)
                || readGrantConsent(storageV3Prefs)
                || readGrantConsent(storageV4Prefs);
    }

    public static synchronized boolean isConsentStored() {
        // A key counts as stored even when its value is false, which is what lets
        // getGlobalConsentState tell "notGranted" apart from "unknown".
        return hasGrantConsentKey(fadsStoragePrefs)
                || hasGdprConsentKey(fadsKitPrefs)
                || hasGrantConsentKey(storageV3Prefs)
                || hasGrantConsentKey(storageV4Prefs);
    }

    // --- Generic SharedPreferences helpers for storing values ---
    public static void storeBool(String key, boolean val, SharedPreferences prefs) {
        try {
            // A null prefs argument makes edit() throw, and that is caught and logged. apply()
            // writes asynchronously, so the value is visible in memory immediately but may not be
            // on disk yet.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(key, val);
            editor.apply();
        } catch (Exception e) {
            Log.e("Proxy_android", "Error. storeBool in prefs.");
        }
    }

    public static void storeString(String key, @Nullable String val, SharedPreferences prefs) {
        try {
            SharedPreferences.Editor editor = prefs.edit();
            // Per SharedPreferences, putting a null string removes the key; migrateLegacyConsent
            // relies on this to delete the legacy entry.
            editor.putString(key, val);
            editor.apply();
        } catch (Exception e) {
            Log.e("Proxy_android", "Error. putString in prefs.");
        }
    }

    public static boolean hasGrantConsentKey(@Nullable SharedPreferences preferences) {
        // A null preferences object reports the key as absent instead of throwing, so checks made
        // before initPreferences fall through to "unknown".
        return preferences != null && preferences.contains("fads_grant_consent");
    }

    public static boolean readGrantConsent(@Nullable SharedPreferences preferences) {
        return preferences != null && preferences.getBoolean("fads_grant_consent", false);
    }

    public static boolean hasGdprConsentKey(@Nullable SharedPreferences preferences) {
        return preferences != null && preferences.contains("fAdsKitSetGDPRisConsented");
    }

    public static boolean readGdprConsented(@Nullable SharedPreferences preferences) {
        return preferences != null && preferences.getBoolean("fAdsKitSetGDPRisConsented", false);
    }

    public static void markFirstLaunch() {
        getConfigStore().putBoolean("proxy_is_first_launch", true);
    }

    public static synchronized ConfigStore getConfigStore() {
        // The store is built once and keeps whatever proxyPrefs held at the first call, including
        // null if initPreferences has not run yet.
        if (configStore == null) {
            configStore = new ConfigStoreImpl(proxyPrefs);
        }
        return configStore;
    }

    public static synchronized ConsentStore getConsentStore() {
        if (consentStore == null) {
            // Calling getConfigStore here is safe because both methods lock the same class monitor
            // and Java monitors are reentrant.
            consentStore = new ConsentStoreImpl(abTestPrefs, getConfigStore());
        }
        return consentStore;
    }

    public static int getVersion() {
        return getConfigStore().getInt("FAdsMediationVersion");
    }

    public static void setVersion(int version) {
        getConfigStore().putInt("FAdsMediationVersion", version);
    }

    public static void setAbGroup(String abGroup) {
        getConfigStore().putString("FAdsMediationABGroup", abGroup);
    }

    public static String getAbGroup() {
        return getConfigStore().getString("FAdsMediationABGroup");
    }

    public static void setDebugLogging(boolean enabled) {
        debugLogging.set(enabled);
    }

    // extracts configIdInternal from the config JSON
    public static String parseConfigId(@Nullable String configJson) {
        // Returns "" for null, empty or JSON without the key, null when the key maps to JSON null,
        // "errorParseJson" when parsing fails, and otherwise the string value. For example,
        // {"configIdInternal":"a1"} gives "a1".
        if (TextUtils.isEmpty(configJson)) {
            return "";
        }
        try {
            JSONObject tempJsonObj = new JSONObject(configJson);
            if (!tempJsonObj.has("configIdInternal")) {
                return "";
            }
            return tempJsonObj.isNull("configIdInternal")
                    ? null
                    : tempJsonObj.getString("configIdInternal");
        } catch (JSONException e) {
            Log.e("Proxy_android", "error parsing hash config: " + e.getMessage());
            return "errorParseJson";
        }
    }

    public static synchronized void writeToFile(
            Context context,
            String jsonBody,
            String jsonKey,
            @Nullable FadsProxy.PairCallback<String, String> onResult
    ) {
        try {
            if (debugLogging.get()) {
                Log.d("Proxy_android", "writeToFile jsonBody: " + jsonBody);
                Log.d("Proxy_android", "writeToFile jsonKey: " + jsonKey);
            }
            // Parsed before the guard so that even a skipped write still reports the config id to
            // the callback.
            String configId = parseConfigId(jsonBody);
            // jsonKey is used only in this check and in the debug log; it is not part of the
            // stored data.
            if (jsonKey == null || jsonKey.isEmpty() || jsonBody == null) {
                if (onResult != null) {
                    onResult.accept(jsonBody, configId);
                }
                return;
            }
            String packageName = context.getPackageName();
            // Re-parsing both validates the body and normalizes its formatting. Invalid JSON
            // throws JSONException, which sends onResult(null, null) from the catch block and
            // writes nothing.
            String normalizedBody = new JSONObject(jsonBody).toString();
            String encodedConfig = ConfigCodec.encode(normalizedBody, packageName);

            // MODE_PRIVATE replaces any previous file contents, and try-with-resources closes the
            // writer even if write fails.
            try (OutputStreamWriter outputStreamWriter = new OutputStreamWriter(
                    context.openFileOutput("FAdsProxyConfig", Context.MODE_PRIVATE)
            )) {
                outputStreamWriter.write(encodedConfig);
            }

            if (onResult != null) {
                // The callback receives the caller's original body, not the normalized text that
                // was encoded.
                onResult.accept(jsonBody, configId);
            }
        } catch (Exception e) {
            if (onResult != null) {
                onResult.accept(null, null);
            }
            Log.e("Proxy_android", "File write failed: " + e.getLocalizedMessage());
        }
    }

    public static synchronized void migrateLegacyConsent() {
        // Requires initPreferences to have run; otherwise defaultPrefs is null and this throws.
        String legacyConsent = defaultPrefs.getString("IABConsent_SubjectToGDPR", null);
        boolean consentRemoved = defaultPrefs.getBoolean("fads_con_removed", false);
        // The fads_con_removed flag makes this a one-time migration: after the legacy key is
        // removed once, later calls do nothing even if the key reappears.
        if (!consentRemoved && legacyConsent != null) {
            storeString("IABConsent_SubjectToGDPR", null, defaultPrefs);
            storeBool("fads_con_removed", true, defaultPrefs);
        }
    }

    // Reads the saved config file and the bundled default config and passes both, decoded, to onResult
    public static synchronized void readFromFile(
            Context context,
            FadsProxy.PairCallback<String, String> onResult
    ) {
        BufferedReader runtimeReader = null;
        BufferedReader assetReader = null;
        InputStream runtimeInput = null;
        InputStream assetInput = null;
        StringBuilder runtimeJson = new StringBuilder();
        StringBuilder assetJson = new StringBuilder();

        try {
            // An open failure is only logged and leaves the stream null, so the other source is
            // still read.
            try {
                runtimeInput = context.openFileInput("FAdsProxyConfig");
                Log.e("Proxy_android", "readFromFile openFileInput OK!");
            } catch (Exception e) {
                Log.e("Proxy_android", "readFromFile openFileInput error");
            }

            try {
                assetInput = context.getAssets().open("FAdsConfigV3");
                Log.e("Proxy_android", "readFromFile getAssets OK!");
            } catch (Exception e) {
                Log.e("Proxy_android", "readFromFile getAssets error");
            }

            String stringBuilder;
            String line;

            if (runtimeInput != null) {
                runtimeReader = new BufferedReader(
                        new InputStreamReader(runtimeInput)
                );
                // readLine drops line breaks, which rejoins the line-wrapped Base64 text that
                // encode produces with Base64.DEFAULT into a single string.
                while ((line = runtimeReader.readLine()) != null) {
                    runtimeJson.append(line);
                }
            }

            if (assetInput != null) {
                assetReader = new BufferedReader(
                        new InputStreamReader(assetInput)
                );
                while ((stringBuilder = assetReader.readLine()) != null) {
                    assetJson.append(stringBuilder);
                }
            }
        } catch (Exception e) {
            Log.e("Proxy_android", "readFromFile builder failed: " + e);
        } finally {
            // Each close has its own try, so a failure closing the runtime reader does not stop
            // the asset stream from being closed.
            try {
                if (runtimeReader != null) {
                    runtimeReader.close();
                }
            } catch (IOException e) {
                Log.e("Proxy_android", "readFromFile close failed: " + e.getLocalizedMessage());
            }

            try {
                if (assetReader != null) {
                    assetReader.close();
                } else if (assetInput != null) {
                    assetInput.close();
                }
            } catch (IOException e) {
                Log.e("Proxy_android", "readFromFileDefaultConf close failed: " + e.getLocalizedMessage());
            }
        }
        // Runs after the finally block on every path, with the runtime config first and the asset
        // config second. A source that could not be read arrives as an empty builder and still
        // goes through decodeString.
        onResult.accept(
                decodeString(context, runtimeJson.toString()),
                decodeString(context, assetJson.toString())
        );
    }

    public static String decodeString(Context context, String value) {
        String resultString = "";
        try {
            // Text starting with '{' is treated as plain JSON and returned unchanged; anything
            // else, such as "abc", is passed to ConfigCodec.decode.
            if ((value == null || value.isEmpty() || value.charAt(0) != '{')) {
                resultString = ConfigCodec.decode(value, context.getPackageName());
                Log.e("Proxy_android", "decodeString OK!");
            } else {
                resultString = value;
            }
        } catch (Exception e) {
            // Any decoding failure, including a null value, is logged and leaves the result as "".
            Log.e("Proxy_android", "decodeString failed: " + e.getLocalizedMessage());
        }
        return resultString;
    }

    /**
     * Combines the stored consent flags into "granted", "notGranted" or "unknown".
     */
    public static String getGlobalConsentState() {
        // Stays "unknown" when no consent key exists in any file, or when reading the flags
        // throws.
        String fadsConsentState = "unknown";
        try {
            boolean consentSector = isConsentStored();
            // For example, if fadskit holds fAdsKitSetGDPRisConsented=false and no other file has
            // a key, the state is "notGranted".
            if (consentSector) {
                fadsConsentState = isConsentGranted()
                        ? "granted"
                        : "notGranted";
            }
        } catch (Throwable ex) {
            Log.e("Proxy_android", "getFadsGlobalConsentState error: " + ex.getLocalizedMessage());
        }
        return fadsConsentState;
    }

    // XOR with the package name bytes, wrapped in Base64
    public static class ConfigCodec {
        /**
         * Reverses encode: the text is turned into bytes, Base64-decoded, then XORed with the
         * package name bytes.
         */
        public static String decode(String encoded, String packageName) {
            byte[] encodedSrc;
            try {
                encodedSrc = encoded.getBytes("UTF-8");
            } catch (Exception e) {
                encodedSrc = encoded.getBytes();
            }
            byte[] json = new byte[0];
            try {
                // If Base64 decoding fails, json stays an empty array and the method ends up
                // returning "".
                json = Base64.decode(encodedSrc, Base64.DEFAULT);
            } catch (Exception ex) {
                FadsLogger.LogController.writeLog("toDecode error: " + ex.getLocalizedMessage());
            }
            try {
                // new String here uses the platform default charset, while encode takes UTF-8
                // bytes explicitly.
                String preHook = new String(xorWithKey(json, packageName.getBytes()));
                return preHook;
            } catch (Exception ex) {
                FadsLogger.LogController.writeLog("xorWithKey error: " + ex.getLocalizedMessage());
            }
            return "";
        }

        public static byte[] xorWithKey(byte[] a, byte[] key) {
            // The key repeats cyclically: with a 3-byte key, index 4 uses key[1]. Because XOR is
            // its own inverse, applying the same key twice restores the input. The key must be
            // non-empty, since a zero length makes the modulo throw ArithmeticException.
            byte[] out = new byte[a.length];
            for (int i = 0; i < a.length; i++) {
                out[i] = (byte) (a[i] ^ key[i % key.length]);
            }
            return out;
        }

        public static String encode(String raw, String packageName) {
            byte[] rawBytes;
            try {
                rawBytes = raw.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                rawBytes = raw.getBytes();
            }
            try {
                // XOR comes first and Base64 second, the exact reverse of decode. Any failure is
                // logged and yields "".
                byte[] xored = xorWithKey(rawBytes, packageName.getBytes());
                return new String(Base64.encode(xored, Base64.DEFAULT));
            } catch (Exception ex) {
                FadsLogger.LogController.writeLog("encode error: " + ex.getLocalizedMessage());
            }
            return "";
        }
    }
}
