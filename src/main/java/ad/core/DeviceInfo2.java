/*
 * Builds a small JSON description of the device from android.os.Build, holding the model string,
 * the SDK level and a fixed OS name.
 */
package ad.core;

import android.os.Build;

import org.json.JSONObject;

public final class DeviceInfo2 {
    public static String getDeviceModel() {
        // Joins manufacturer and model with "; ", so maker X and model Y give "X; Y".
        return Build.MANUFACTURER + "; " + Build.MODEL;
    }

    public static String getOsVersion() {
        return Integer.toString(Build.VERSION.SDK_INT);
    }

    public static String getOsName() {
        return "Android";
    }

    public static JSONObject getDeviceInfoJson() {
        JSONObject json = new JSONObject();
        JsonUtils.put(json, "deviceType", getDeviceModel());
        JsonUtils.put(json, "osVersion", getOsVersion());
        JsonUtils.put(json, "os", getOsName());
        return json;
    }
}
