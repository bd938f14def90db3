/*
 * Builds and caches a JavaScript assignment that lists which MRAID features are supported. It
 * combines a caller-supplied blacklist bitmask with per-feature checks against the app context.
 * getSupportedFeatures returns null until updateSupportedFeatures has succeeded. isMraidScript is
 * a separate, case-insensitive test for whether a script source mentions mraid.js.
 */
package ad.core;

import android.content.Context;
import android.text.TextUtils;

import ad.core.LogConfig.LogCategory;

/**
 * 封装mraid.js相关的功能
 */
public class MraidFeatures {


    /**
     * Stays null until updateSupportedFeatures completes without an exception; if an exception
     * occurs, the previous value is kept.
     */
    private static String allSupports = null;

    /**
     * 获取设置mraid.allSupports的JS语句
     */
    public static String getSupportedFeatures() {
        return allSupports;
    }

    /**
     * 判断某个feature是否支持
     */
    public static boolean isFeatureSupported(Context context, String feature) {

        if (TextUtils.isEmpty(feature)) {
            return false;
        }

        // Names are matched case-sensitively, and unknown names, including "vpaid", fall through
        // to false.
        switch (feature) {
            case "sms":
            case "tel":
                return DateUtils.canSendSmsOrCall(context);
            case "calendar":
                return true;
            case "location":
                return DateUtils.canUseLocation(context);
            case "inlineVideo":
            case "storePicture":
                return true;
        }
        return false;
    }

    /**
     * 按照黑名单位掩码，更新mraid.allSupports
     */
    public static void updateSupportedFeatures(int blackList) {
        try {

            String[] supportedFeatures = {"sms", "tel", "calendar", "storePicture", "inlineVideo", "location",
                    "vpaid"};
            // Bit i belongs to supportedFeatures[i]; for example, blackList 9 sets bits 0 and 3,
            // which forces sms and storePicture to false whatever the device allows.
            int[] blackListValues = {1, 1 << 1, 1 << 2, 1 << 3, 1 << 4, 1 << 5, 1 << 6};
            StringBuilder builder = new StringBuilder();
            builder.append("mraid.allSupports = {");
            for (int i = 0; i < 7; i++) {
                builder.append(supportedFeatures[i]).append(":");
                boolean v = false;
                // A feature whose bit is set is excluded without calling isFeatureSupported.
                if ((blackList & blackListValues[i]) == blackListValues[i]) {
                    v = false;
                } else {
                    v = isFeatureSupported(AppContextHolder.getInstance().getContext(), supportedFeatures[i]);
                }
                builder.append(v);
                if (i < 6) {//no comma after the last one
                    builder.append(",");
                }
            }
            builder.append("};");
            Logger2.log(LogCategory.MARK, "MraidUtils", "Supported features: " + builder.toString());
            // The string is assigned only after it is fully built, so a failure partway through
            // leaves the old value in place.
            allSupports = builder.toString();
        } catch (Exception e) {
            Logger2.logException(LogCategory.MARK, "MraidUtils", e);
        }
    }

    public static boolean isMraidScript(String src) {
        if (TextUtils.isEmpty(src)) {
            return false;
        }
        String val = src.toLowerCase();
        return val != null && val.contains("mraid.js");
    }
}
