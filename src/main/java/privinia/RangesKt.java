/*
 * A static facade over range helpers and min, max and clamp helpers. Every method passes its
 * arguments unchanged to a same-named static method in the parent RangeOps, except rangeToFloat,
 * which goes to RangeBuilders. The facade adds no checks of its own, so its behaviour on inverted
 * bounds, empty ranges or NaN is whatever the target method does.
 */
package privinia;

import org.jetbrains.annotations.NotNull;

public final class RangesKt extends RangeOps {
    public static int maxOfInt(int a, int b) {
        // The RangeOps qualifier matters here: these static methods hide the inherited ones, so an
        // unqualified maxOfInt(a, b) would call itself and recurse until the stack overflows.
        return RangeOps.maxOfInt(a, b);
    }

    public static long maxOfLong(long a, long b) {
        return RangeOps.maxOfLong(a, b);
    }

    public static long minOfLong(long a, long b) {
        return RangeOps.minOfLong(a, b);
    }

    public static double coerceInDouble(double value, double min, double max) {
        return RangeOps.coerceInDouble(value, min, max);
    }

    public static float coerceInFloat(float value, float min, float max) {
        return RangeOps.coerceInFloat(value, min, max);
    }

    @NotNull
    public static Comparable maxOfComparable(@NotNull Comparable comparable, @NotNull Comparable comparable2) {
        return RangeOps.maxOfComparable(comparable, comparable2);
    }

    public static int coerceInInt(int value, int min, int max) {
        return RangeOps.coerceInInt(value, min, max);
    }

    public static double maxOfDouble(double a, double b) {
        return RangeOps.maxOfDouble(a, b);
    }

    public static double minOfDouble(double a, double b) {
        return RangeOps.minOfDouble(a, b);
    }

    @NotNull
    public static FloatRange rangeToFloat(float start, float end) {
        // This is the only method that delegates outside RangeOps, so a change to RangeOps does
        // not affect how float ranges are built.
        return RangeBuilders.rangeToFloat(start, end);
    }

    @NotNull
    public static IntProgression rangeToInt(int start, int end) {
        return RangeOps.rangeToInt(start, end);
    }

    @NotNull
    public static IntProgression reversedProgression(@NotNull IntProgression intProgression) {
        return RangeOps.reversedProgression(intProgression);
    }

    public static float maxOfFloat(float a, float b) {
        return RangeOps.maxOfFloat(a, b);
    }

    @NotNull
    public static IntProgression stepProgression(@NotNull IntProgression intProgression, int step) {
        return RangeOps.stepProgression(intProgression, step);
    }

    @NotNull
    public static IntRange rangeToIntRange(int start, int end) {
        return RangeOps.rangeToIntRange(start, end);
    }

    public static int containsInt(int value, @NotNull IntRangeChecker intRangeChecker) {
        return RangeOps.containsInt(value, intRangeChecker);
    }

    public static float minOfFloat(float a, float b) {
        return RangeOps.minOfFloat(a, b);
    }

    public static long coerceInLong(long value, long min, long max) {
        return RangeOps.coerceInLong(value, min, max);
    }

    public static int minOfInt(int a, int b) {
        return RangeOps.minOfInt(a, b);
    }

    @NotNull
    public static Comparable containsComparable(@NotNull Comparable comparable, @NotNull FloatRange floatRange) {
        return RangeOps.containsComparable(comparable, floatRange);
    }
}
