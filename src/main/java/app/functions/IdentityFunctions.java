/*
 * Provides a static NullableFunction that returns whatever it is given, null included.
 */
package app.functions;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.util.fi.NullableFunction;

public final class IdentityFunctions<T, R> {
    @NonNull
    public static <T> NullableFunction<T, T> identity() {
        return obj -> obj;
    }
}
