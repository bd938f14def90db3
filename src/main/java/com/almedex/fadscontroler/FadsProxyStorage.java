/*
 * Keeps the ad controller's persisted state. It opens several private SharedPreferences stores
 * from an Activity, exposes the mediation A/B group and version through a lazily built repository
 * over the proxy store, and reports user consent by checking a flag across four stores. It also
 * saves a fetched JSON config to a private file, XOR-masked with the package name and
 * Base64-encoded. It reads that file back alongside a bundled asset config and decodes both before
 * handing them to a callback. initSharedPreferences must run first, because the repository getters
 * wrap whatever store fields exist at their first call and cache that wrapper.
 */
package com.almedex.fadscontroler;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.Nullable;

import com.almedex.fadscontroler.p0.PrefsRepositoryImpl;
import com.almedex.fadscontroler.p0.PrefsRepository;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public final class FadsProxyStorage {

    /**
     * Four generations of consent storage; they are only read, in isConsentGrantedByUser, and stay
     * null until initSharedPreferences runs.
     */
    private static SharedPreferences prefsV1;
    private static SharedPreferences prefsV2;
    private static SharedPreferences prefsV3;
    private static SharedPreferences prefsV4;
    /**
     * Backing store for sharedPrefRepo, which holds the mediation group and version.
     */
    private static SharedPreferences prefsProxy;

    private static SharedPreferences fadsABTestsPrefs;
    private static PrefsRepository fAdABTestsSharedPreference;

    private static final String PROXY_FILE_CONFIG = "FAdsProxyConfig";
    private static final String FILE_CONFIG = "FAdsConfigV3";
    private static final String SHARED_STORAGE = "fads_storage";
    private static final String SHARED_STORAGE_V2 = "fadskit";
    private static final String SHARED_STORAGE_V3 = "fads_storage_v3";
    private static final String SHARED_STORAGE_V4 = "fads_storage_v4";
    private static final String PROXY_SHARED_STORAGE = "proxy_storage";

    private static final String KEY_CONSENT_EXIST_GLOBAL_STATE = "fads_grant_consent";
    private static final String KEY_CONSENT_EXIST_GLOBAL_STATE_V2 = "fAdsKitSetGDPRisConsented";
    private static final String KEY_MEDIATION_AB_GROUP = "FAdsMediationABGroup";
    private static final String KEY_MEDIATION_VERSION = "FAdsMediationVersion";

    /**
     * Gates only the debug logs in writeToFile; being atomic, setLog can change it without taking
     * the class lock the other methods hold.
     */
    private static final AtomicBoolean isLogsEnable = new AtomicBoolean(false);
    private static PrefsRepository sharedPrefRepo;

    public static void setLog(boolean isLogEnable) {
        isLogsEnable.set(isLogEnable);
    }

    /**
     * Each store is opened only while its field is still null, so later calls from other
     * activities keep the first instances; synchronization stops two threads racing on those null
     * checks.
     */
    public synchronized static void initSharedPreferences(Activity activity) {
        if (prefsV1 == null) {
            prefsV1 = activity.getSharedPreferences(SHARED_STORAGE, Context.MODE_PRIVATE);
        }
        if (prefsV2 == null) {
            prefsV2 = activity.getSharedPreferences(SHARED_STORAGE_V2, Context.MODE_PRIVATE);
        }
        if (prefsV3 == null) {
            prefsV3 = activity.getSharedPreferences(SHARED_STORAGE_V3, Context.MODE_PRIVATE);
        }
        if (prefsV4 == null) {
            prefsV4 = activity.getSharedPreferences(SHARED_STORAGE_V4, Context.MODE_PRIVATE);
        }
        if (prefsProxy == null) {
            prefsProxy = activity.getSharedPreferences(PROXY_SHARED_STORAGE, Context.MODE_PRIVATE);
        }
        if (fadsABTestsPrefs == null) {
            fadsABTestsPrefs = activity.getSharedPreferences("FAdsABTestConfig", Context.MODE_PRIVATE);
        }
    }

    /**
     * Built once, on the first call, from fadsABTestsPrefs; if this runs before
     * initSharedPreferences, the cached repository wraps a null store and is not rebuilt later.
     */
    synchronized public static PrefsRepository getFAdABTestsSharedPreference() {
        if (fAdABTestsSharedPreference == null) {
            fAdABTestsSharedPreference = new PrefsRepositoryImpl(fadsABTestsPrefs);
        }
        return fAdABTestsSharedPreference;
    }

    /**
     * Same lazy, cached pattern over prefsProxy; all four mediation accessors below go through it.
     */
    private synchronized static PrefsRepository getProxySharedPreference() {
        if (sharedPrefRepo == null) {
            sharedPrefRepo = new PrefsRepositoryImpl(prefsProxy);
        }
        return sharedPrefRepo;
    }

    public static void saveMediationABGroup(String abGroup) {
        getProxySharedPreference().putString(KEY_MEDIATION_AB_GROUP, abGroup);
    }

    public static void saveMediationVersion(int version) {
        getProxySharedPreference().putInt(KEY_MEDIATION_VERSION, version);
    }

    /**
     * Reads use the same cached repository, so initSharedPreferences must have run before its
     * first use.
     */
    public static String getMediationAbGroup() {
        return getProxySharedPreference().getString(KEY_MEDIATION_AB_GROUP);
    }

    public static int getMediationVersion() {
        return getProxySharedPreference().getInt(KEY_MEDIATION_VERSION);
    }

    /**
     * True when any store has its consent flag set; the second store uses a different key, and
     * stores not yet opened count as false. For example, if the flag is absent everywhere except
     * the fourth store, where it is true, the result is true.
     */
    public static synchronized boolean isConsentGrantedByUser() {
        return isGlobalConsentStateFound(prefsV1)
                || isGlobalConsentStateFoundV2(prefsV2)
                || isGlobalConsentStateFound(prefsV3)
                || isGlobalConsentStateFound(prefsV4);
    }

    private static boolean isGlobalConsentStateFound(@Nullable SharedPreferences sharedPreferences) {
        return sharedPreferences != null
                && sharedPreferences.getBoolean(KEY_CONSENT_EXIST_GLOBAL_STATE, false);
    }

    private static boolean isGlobalConsentStateFoundV2(@Nullable SharedPreferences sharedPreferences) {
        return sharedPreferences != null
                && sharedPreferences.getBoolean(KEY_CONSENT_EXIST_GLOBAL_STATE_V2, false);
    }

    public synchronized static void writeToFile(Context context, final String jsonBody, String mConfigMD5, @Nullable final FadsProxy.Callback<String> mapResultCallback) {
        try {
            if (isLogsEnable.get()) {
                Log.d("Proxy_android", "writeToFile jsonBody: " + jsonBody);
                Log.d("Proxy_android", "writeToFile jsonKey: " + mConfigMD5);
            }
            // Without a config hash or a body nothing is written, yet the callback still receives
            // the body unchanged, possibly null, so callers always get an answer.
            if (mConfigMD5 == null || mConfigMD5.isEmpty() || jsonBody == null) {
                if (mapResultCallback != null) {
                    mapResultCallback.run(jsonBody);
                }
                return;
            }

            // Parsing and reserializing both checks that the body is JSON and normalizes it; a
            // malformed body throws into the catch below, which reports null and leaves the
            // existing file untouched because it has not been opened yet.
            String encodedJsonBodyString = CryptoUtil.encrypt(new JSONObject(jsonBody).toString(), context.getPackageName());

            FileOutputStream outputStream;
            // MODE_PRIVATE replaces any previous content, so the file holds only the latest
            // config.
            outputStream = context.openFileOutput(PROXY_FILE_CONFIG, Context.MODE_PRIVATE);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream);
            try {
                outputStreamWriter.write(encodedJsonBodyString);
            } finally {
                // The nested finally closes the underlying stream even if closing the writer,
                // which flushes the buffered text, throws.
                try {
                    outputStreamWriter.close();
                } finally {
                    outputStream.close();
                }
            }

            // The callback gets the original body, not the encoded text that was written to disk.
            if (mapResultCallback != null) {
                mapResultCallback.run(jsonBody);
            }
        } catch (Exception e) {
            if (mapResultCallback != null) {
                mapResultCallback.run(null);
            }
            Log.e("Proxy_android", "File write failed: " + e.getLocalizedMessage());
        }
    }

    /**
     * Reads two sources: the saved config from app-private storage and the default config bundled
     * in assets. A missing source leaves its builder empty rather than failing. The callback is
     * invoked once, after both readers are closed, with the decoded saved config first and the
     * default second.
     */
    public synchronized static void readFromFile(Context context, FadsProxy.PairCallback<String, String> mapResultCallback) {
        BufferedReader bufferedReaderProxy = null;
        BufferedReader bufferedReaderDefault = null;
        InputStream inputStreamProxy;
        InputStream inputStreamDefault = null;
        StringBuilder stringBuilderProxy = new StringBuilder();
        StringBuilder stringBuilderDefault = new StringBuilder();

        try {
            String receiveStringProxy;
            String receiveStringDefault;
            try {
                inputStreamProxy = context.openFileInput(PROXY_FILE_CONFIG);
                Log.e("Proxy_android", "readFromFile openFileInput OK!");
            } catch (Exception exceptionProxy) {
                inputStreamProxy = null;
                Log.e("Proxy_android", "readFromFile openFileInput error");
            }
            try {
                inputStreamDefault = context.getAssets().open(FILE_CONFIG);
                Log.e("Proxy_android", "readFromFile getAssets OK!");
            } catch (Exception exceptionDefault) {
                Log.e("Proxy_android", "readFromFile getAssets error");
            }

            // Lines are joined without separators; the Base64 text written by encrypt contains
            // line breaks, and dropping them still leaves valid Base64.
            if (inputStreamProxy != null) {
                bufferedReaderProxy = new BufferedReader(new InputStreamReader(inputStreamProxy));
                while ((receiveStringProxy = bufferedReaderProxy.readLine()) != null) {
                    stringBuilderProxy.append(receiveStringProxy);
                }
            }

            if (inputStreamDefault != null) {
                bufferedReaderDefault = new BufferedReader(new InputStreamReader(inputStreamDefault));
                while ((receiveStringDefault = bufferedReaderDefault.readLine()) != null) {
                    stringBuilderDefault.append(receiveStringDefault);
                }
            }

        } catch (Exception e) {
            // A failure partway through keeps whatever lines were already appended, and that
            // partial content is still passed on below.
            Log.e("Proxy_android", "readFromFile builder failed: " + e);
        } finally {
            if (bufferedReaderProxy != null) {
                try {
                    bufferedReaderProxy.close();
                } catch (IOException e) {
                    Log.e("Proxy_android", "readFromFile close failed: " + e.getLocalizedMessage());
                }
            }
            if (bufferedReaderDefault != null) {
                try {
                    bufferedReaderDefault.close();
                } catch (IOException e) {
                    Log.e("Proxy_android", "readFromFileDefaultConf close failed: " + e.getLocalizedMessage());
                }
            }
        }
        // An empty builder goes through decodeString and comes back empty, so a missing file
        // reaches the callback as an empty string, not null.
        mapResultCallback.onResult(decodeString(context, stringBuilderProxy.toString()), decodeString(context, stringBuilderDefault.toString()));
    }

    // Plain JSON is returned unchanged; anything else is treated as encoded with the package name as key.
    public static String decodeString(Context context, String jsonSaved) {
        try {
            // Only a leading '{' marks plain text. An empty string is also sent through decrypt
            // and yields an empty string, since empty Base64 decodes to no bytes.
            if (jsonSaved == null || jsonSaved.isEmpty() || jsonSaved.charAt(0) != '{') {
                jsonSaved = CryptoUtil.decrypt(jsonSaved, context.getPackageName());
                Log.e("Proxy_android", "decodeString OK!");
            }
        } catch (Exception e) {
            // Any failure, including a null input, collapses to an empty string, so callers never
            // receive null from this method.
            jsonSaved = "";
            Log.e("Proxy_android", "decodeString failed: " + e.getLocalizedMessage());
        }
        return jsonSaved;
    }

    // Repeating-key XOR combined with Base64.
    public static class CryptoUtil {

        /**
         * Encodes the text as UTF-8, XORs it with the key bytes and Base64-encodes the result with
         * Base64.DEFAULT, which inserts line breaks into long output. Any failure in those steps
         * returns an empty string instead of throwing.
         */
        public static String encrypt(String unencrypted, String key) {

            byte[] input;
            byte[] encrypted;
            String encoded = "";
            try {
                input = unencrypted.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                input = unencrypted.getBytes();
            }
            try {
                encrypted = xor(input, key.getBytes());
                encoded = new String(Base64.encode(encrypted, Base64.DEFAULT));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return encoded;
        }

        /**
         * Reverses encrypt by Base64-decoding and then XORing with the same key, since XOR with an
         * identical key stream restores the original bytes. Undecodable input becomes an empty
         * byte array and so an empty string.
         */
        public static String decrypt(String encrypted, String key) {
            byte[] decrypted;
            byte[] input;
            try {
                input = encrypted.getBytes("UTF-8");
            } catch (Exception e) {
                input = encrypted.getBytes();
            }
            try {
                decrypted = Base64.decode(input, Base64.DEFAULT);
            } catch (Exception e) {
                e.printStackTrace();
                decrypted = new byte[0];
            }
            String output = "";
            try {
                output = new String(xor(decrypted, key.getBytes()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return output;
        }

        /**
         * Cycles through the key with i % key.length; with a three-byte key, input bytes 0, 1, 2
         * and 3 use key bytes 0, 1, 2 and 0. The output is as long as the input, and an empty key
         * makes the modulo throw ArithmeticException.
         */
        private static byte[] xor(final byte[] input, final byte[] key) {
            byte[] output = new byte[input.length];
            for (int i = 0; i < input.length; i++) {
                output[i] = (byte) (input[i] ^ key[i % key.length]);
            }

            return output;
        }
    }
}
