package x7;

import functions.l_2;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Static facade that forwards each call unchanged and returns the result. The float and Comparable
 * helpers go to d_2, while the comparator-related ones go to c_2.
 */
public final class a_2 extends e_2 {
    public static float break_(float a, @NotNull float... others) {
        return d_2.break_(a, others);
    }

    @NotNull
    public static Comparator else_() {
        return c_2.else_();
    }

    public static float goto_(float a, @NotNull float... others) {
        return d_2.goto_(a, others);
    }

    /**
     * The selectors varargs array is passed on as it is.
     */
    @NotNull
    public static Comparator if__2(@NotNull l_2... selectors) {
        return c_2.if__2(selectors);
    }

    public static int new_(@Nullable Comparable a, @Nullable Comparable b) {
        return c_2.new_(a, b);
    }

    @NotNull
    public static Comparable this_(@NotNull Comparable a, @NotNull Comparable b) {
        return d_2.this_(a, b);
    }

    /**
     * Both objects and the selectors array are passed to c_2 without any checks here.
     */
    public static int try_(Object a, Object b, @NotNull l_2... selectors) {
        return c_2.try_(a, b, selectors);
    }
}
