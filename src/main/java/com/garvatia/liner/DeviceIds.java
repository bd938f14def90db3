/*
 * Builds device identifiers and caches one alongside the advertising identifier, plus small
 * screen, toast and text helpers. getDeviceId tries a hashed Android ID, then the wlan0 hardware
 * address hashed with build strings, then a time-and-random hash, and tags each result with a
 * prefix naming its source. fetchAdvertisingId saves that value once under "alt". It then answers
 * from the stored "devID" and "is_limit", or resolves the advertising identifier on a new thread
 * and falls back to getDeviceId on any error. All hashing goes through the nested HashUtil.
 */
package com.garvatia.liner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Random;

import app.game2.GfxUtil;
import app.game2.Prefs;

public class DeviceIds {

    private static final Random random = new Random(System.currentTimeMillis());
    public static void logDebug(String s) {
        Log.d("liner", s);
    }

    /**
     * Only the "id:" and "wl:" results are stable; a "ts:" value differs on every call, so a
     * caller needing a lasting id must store it, as fetchAdvertisingId does.
     */
    public static String getDeviceId(Context context) {
        String androidId = readAndroidId(context);
        if (androidId != null) {
            return androidId;
        }

        String uniqueID = Build.MANUFACTURER + Build.BRAND + Build.MODEL;

        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!networkInterface.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = networkInterface.getHardwareAddress();
                if (macBytes == null) {
                    break;
                }

                StringBuilder sb = new StringBuilder();
                for (byte mac : macBytes) {
                    // Bytes are masked to 0..255 and not zero padded, so 0x0A, 0xFF gives "a:ff:"
                    // before the last colon is removed.
                    sb.append(Integer.toHexString(mac & 0xFF) + ":");
                }

                if (sb.length() > 0) {
                    sb.deleteCharAt(sb.length() - 1);
                    return "wl:" + HashUtil.sha1Hex(uniqueID + sb.toString());
                }
                break;
            }
        } catch (Exception ignored) {

        }
        // Reached when no usable wlan0 address was found or enumeration threw.
        return "ts:" + HashUtil.sha1Hex(uniqueID + System.currentTimeMillis() + random.nextGaussian());
    }

    /**
     * Removes only the "id:" tag, so "id:3F2A" becomes "3F2A" while "wl:" and "ts:" ids pass
     * through; a null id throws.
     */
    public static String stripIdPrefix(String id) {
        if (id.startsWith("id:")) {
            return id.substring(3);
        }
        return id;
    }

    /**
     * The size constants ascend, so LARGE and XLARGE layouts pass while SMALL and NORMAL fail.
     */
    public static boolean isLargeScreen(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public interface DeviceIdListener {
        void onIdReady(String deviceId, boolean isLimitAdTrackingEnabled);
    }

    /**
     * An empty stored "devID" means no lookup has finished yet. In that case the lookup runs on a
     * new thread and the listener is called from that thread; otherwise the listener is called at
     * once on the caller's thread. A null listener is skipped.
     */
    public static void fetchAdvertisingId(DeviceIdListener listener, Context context) {
        // Saved only once, so even a time-based id stays fixed afterwards.
        if (Prefs.getString("alt").isEmpty()) {
            Prefs.putString("alt", getDeviceId(context));
        }
        if (Prefs.getString("devID").isEmpty()) {

            Thread th = new Thread() {
                @Override
                public void run() {

                    String id = "";
                    boolean isLimitAdTrackingEnabled = false;

                    try {
                        AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                        isLimitAdTrackingEnabled = info.isLimitAdTrackingEnabled();
                        // Stored only on success; after a failure the listener gets false while
                        // the stored flag keeps any earlier value.
                        Prefs.putBoolean("is_limit", isLimitAdTrackingEnabled);
                        id = info.getId();
                    } catch (IOException e) {
                        // Every failure branch falls back to the local device id and differs only
                        // in its logging.
                        id = getDeviceId(context);
                        GfxUtil.logMessage("error io: " + e.getMessage());
                        e.printStackTrace();
                    } catch (GooglePlayServicesNotAvailableException e) {
                        id = getDeviceId(context);
                        GfxUtil.logMessage( "error gps not available: " + e.getMessage());
                    } catch (IllegalStateException e) {
                        id = getDeviceId(context);
                        GfxUtil.logMessage("error illegalstate: " + e.getMessage());
                    } catch (GooglePlayServicesRepairableException e) {
                        id = getDeviceId(context);
                        GfxUtil.logMessage("error gps some ... : " + e.getMessage());
                    } catch (Exception e) {
                        id = getDeviceId(context);
                        GfxUtil.logMessage("error some ... : " + e.getMessage());
                    }
                    // Stored before the callback, so later calls take the cached branch, even for
                    // a fallback id.
                    Prefs.putString("devID", id);
                    if (listener != null) {
                        final String devicId = id;
                        final boolean isLimit = isLimitAdTrackingEnabled;
                        listener.onIdReady(devicId, isLimit);
                    }
                }
            };
            th.start();
        } else {
            if (listener != null) {
                listener.onIdReady(Prefs.getString("devID"), Prefs.getBoolean("is_limit"));
            }
        }
    }

    public static boolean isLargeTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 728;
    }

    static class HashUtil {

        protected static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
        /**
         * Writes two uppercase chars per byte, high nibble first; masking drops the sign bits, so
         * byte -1 gives "FF", and a 20-byte SHA-1 digest gives 40 chars.
         */
        static protected String toHex(byte[] buf) {
            char[] result = new char[2 * buf.length];

            for (int i = 0; i < buf.length; i++) {
                int b = buf[i];
                int high = (b & 0xf0) >>> 4;
                int low = b & 0x0f;
                result[2 * i] = HEX_DIGITS[high];
                result[2 * i + 1] = HEX_DIGITS[low];
            }

            return new String(result);
        }

        static String sha1Hex(String string) {
            try {
                MessageDigest digest = MessageDigest.getInstance("SHA-1");
                byte[] bytes = string.getBytes("UTF-8");
                digest.update(bytes, 0, bytes.length);
                byte[] buffer = digest.digest();

                return toHex(buffer);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Reached only if SHA-1 or UTF-8 is unavailable; the input is then returned unhashed.
            return string;
        }
    }

    public static String generateRandomId() {
        String uniqueID = Build.MANUFACTURER + Build.BRAND + Build.MODEL;
        return HashUtil.sha1Hex(System.currentTimeMillis() + random.nextGaussian() + uniqueID);
    }

    /**
     * Returns "id:" plus the hashed Android ID, or null when the context or setting is null or
     * reading throws, which sends getDeviceId on to its next source.
     */
    @SuppressLint("HardwareIds")
    private static String readAndroidId(Context context) {
        String androidId = null;

        if (context != null) {
            try {
                androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                if (androidId != null) {
                    return "id:" + HashUtil.sha1Hex(androidId);
                }
            } catch (Exception ignored) {

            }
        }
        return androidId;
    }

    /**
     * Posting to the UI thread lets this be called from any thread; a Throwable while posting is
     * only logged.
     */
    public static void showToast(final Activity activity, final String message) {
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Throwable t) {
            logDebug(t.getLocalizedMessage());
        }
    }

    protected static int maxLength = 100;

    /**
     * Null and strings up to maxLength return as is; with the default 100, a 150-char name keeps
     * its first 100.
     */
    public static String truncate(String name) {
        if (name != null && name.length() > maxLength) {
            name = name.substring(0, maxLength);
        }
        return name;
    }
}
