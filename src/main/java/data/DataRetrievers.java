/*
 * Static wrappers that read a typed value for a key from a DataRetriever. The nullable getters
 * pass null as the fallback. The primitive getters pass false, 0, 0.0 or 0f, so a caller can't
 * tell that fallback apart from a stored false or zero. getMappedOrDefault is the only method that
 * reads a raw object and maps it itself instead of delegating the whole call.
 */
package data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.bidmachine.Function;
import io.bidmachine.utils.data.DataRetriever;

public final class DataRetrievers<K> {

    @Nullable
    public static Object getOrNull(DataRetriever retriever, @NonNull Object key) throws Exception {
        return retriever.getOrNull(key, null);
    }

    @Nullable
    public static Float getFloatOrNull(DataRetriever retriever, @NonNull Object key) {
        return retriever.getFloatOrNull(key, null);
    }

    @Nullable
    public static Object getMappedOrNull(DataRetriever retriever, @NonNull Object key, @NonNull Function mapper) {
        // Both the lookup and the mapping happen inside getOrNullSafely, with null as the
        // fallback.
        return retriever.getOrNullSafely(key, null, mapper);
    }

    @Nullable
    public static Object getMappedOrDefault(DataRetriever retriever, @NonNull Object key, @Nullable Object defaultValue, @NonNull Function mapper) {
        // defaultValue comes back only when the read or the mapper throws. A missing value returns
        // null without calling the mapper, and so does a mapper that returns null.
        try {
            Object value = retriever.getObjectOrNull(key, null);
            return value != null ? mapper.apply(value) : null;
        } catch (Exception e) {
            return defaultValue;
        }
    }

    @Nullable
    public static String getStringOrNull(DataRetriever retriever, @NonNull Object key) {
        return retriever.getStringOrNull(key, null);
    }

    public static boolean getBoolean(DataRetriever retriever, @NonNull Object key) {
        // The fallback is false, so a missing key reads the same as a stored false.
        return retriever.getBoolean(key, false);
    }

    public static int getInt(DataRetriever retriever, @NonNull Object key) {
        // The fallback is 0, so a missing key reads the same as a stored zero.
        return retriever.getInteger(key, 0);
    }

    public static double getDouble(DataRetriever retriever, @NonNull Object key) {
        return retriever.getDouble(key, 0.0d);
    }

    @Nullable
    public static Integer getIntegerOrNull(DataRetriever retriever, @NonNull Object key) {
        return retriever.getIntegerOrNull(key, null);
    }

    @Nullable
    public static Boolean getBooleanOrNull(DataRetriever retriever, @NonNull Object key) {
        return retriever.getBooleanOrNull(key, null);
    }

    @Nullable
    public static Double getDoubleOrNull(DataRetriever retriever, @NonNull Object key) {
        return retriever.getDoubleOrNull(key, null);
    }

    @Nullable
    public static Object getObjectOrNull(DataRetriever retriever, @NonNull Object key) {
        return retriever.getObjectOrNull(key, null);
    }

    public static float getFloat(DataRetriever retriever, @NonNull Object key) {
        return retriever.getFloat(key, 0f);
    }
}
