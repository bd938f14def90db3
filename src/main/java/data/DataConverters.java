/*
 * Static helpers that convert a loosely typed value to a String, Float, Integer, Boolean, Double
 * or Object through a DataConverter. The nullable variants pass null as the converter's fallback
 * argument. The primitive variants call the single-argument converter method and substitute the
 * caller's default only when that returns null.
 */
package data;

import androidx.annotation.Nullable;

import io.bidmachine.utils.data.DataConverter;

public final class DataConverters {

    @Nullable
    public static String asStringOrNull(DataConverter converter, @Nullable Object value) {
        return converter.toStringOrNull(value, null);
    }

    @Nullable
    public static Float asFloatOrNull(DataConverter converter, @Nullable Object value) {
        return converter.toFloatOrNull(value, null);
    }

    /**
     * The result is unboxed only when it is non-null. For example, asBoolean(c, x, true) returns
     * true whenever toBooleanOrNull returns null.
     */
    public static boolean asBoolean(DataConverter converter, @Nullable Object value, boolean defaultValue) {
        Boolean result = converter.toBooleanOrNull(value);
        return result != null ? result : defaultValue;
    }

    public static int asInt(DataConverter converter, @Nullable Object value, int defaultValue) {
        Integer result = converter.toIntegerOrNull(value);
        return result != null ? result : defaultValue;
    }

    public static double asDouble(DataConverter converter, @Nullable Object value, double defaultValue) {
        Double result = converter.toDoubleOrNull(value);
        return result != null ? result : defaultValue;
    }

    @Nullable
    public static Integer asIntegerOrNull(DataConverter converter, @Nullable Object value) {
        return converter.toIntegerOrNull(value, null);
    }

    @Nullable
    public static Boolean asBooleanOrNull(DataConverter converter, @Nullable Object value) {
        return converter.toBooleanOrNull(value, null);
    }

    @Nullable
    public static Double asDoubleOrNull(DataConverter converter, @Nullable Object value) {
        return converter.toDoubleOrNull(value, null);
    }

    @Nullable
    public static Object asObjectOrNull(DataConverter converter, @Nullable Object value) throws Exception {
        return converter.toOrNull(value, null);
    }

    public static float asFloat(DataConverter converter, @Nullable Object value, float defaultValue) {
        Float result = converter.toFloatOrNull(value);
        return result != null ? result : defaultValue;
    }
}
