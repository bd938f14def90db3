/*
 * Gathers static entry points under one class: each method passes its arguments unchanged to the
 * static method of the same name on w_2, s_2, m_2 or t_2 and returns that result. Most calls go to
 * w_2, the superclass; s_2 handles else_, final_, goto_, import_, super_ and this_, m_2 handles
 * do__2 and if__2, and t_2 handles native__2. No state is kept here, so the methods can be called
 * in any order.
 */
package n8;

import functions.p_2;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Each w_2 call names the class explicitly because l_2 declares static methods with the same
 * signatures, which hide the inherited ones; an unqualified call here would bind to l_2's own
 * method and recurse without end.
 */
public final class l_2 extends w_2 {
    @Nullable
    public static Object a(@NotNull i_2 i_, @NotNull Comparator comparator) {
        return w_2.a(i_, comparator);
    }

    @Nullable
    public static Object abstract_(@NotNull i_2 i_) {
        return w_2.abstract_(i_);
    }

    @NotNull
    public static i_2 b(@NotNull i_2 i_, @NotNull i_2 i_1) {
        return w_2.b(i_, i_1);
    }

    @NotNull
    public static i_2 c(@NotNull i_2 i_, int i) {
        return w_2.c(i_, i);
    }

    @NotNull
    public static i_2 continue_(@NotNull i_2 i_, @NotNull h8.l_2 l_) {
        return w_2.continue_(i_, l_);
    }

    @NotNull
    public static i_2 default_(@NotNull i_2 i_, int i) {
        return w_2.default_(i_, i);
    }

    @NotNull
    public static Iterator do__2(@NotNull p_2 p_) {
        return m_2.do__2(p_);
    }

    @NotNull
    public static List e(@NotNull i_2 i_) {
        return w_2.e(i_);
    }

    @NotNull
    public static i_2 else_(@NotNull Iterator iterator) {
        return s_2.else_(iterator);
    }

    @NotNull
    public static i_2 extends_(@NotNull i_2 i_, @NotNull h8.l_2 l_) {
        return w_2.extends_(i_, l_);
    }

    @NotNull
    public static Set f(@NotNull i_2 i_) {
        return w_2.f(i_);
    }

    @NotNull
    public static i_2 final_(@NotNull h8.a_2 a_) {
        return s_2.final_(a_);
    }

    @NotNull
    public static i_2 g(@NotNull i_2 i_, @NotNull i_2 i_1) {
        return w_2.g(i_, i_1);
    }

    @NotNull
    public static i_2 goto_(@NotNull i_2 i_) {
        return s_2.goto_(i_);
    }

    @NotNull
    public static i_2 if__2(@NotNull p_2 p_) {
        return m_2.if__2(p_);
    }

    @NotNull
    public static i_2 implements_(@NotNull i_2 i_, @NotNull h8.l_2 l_) {
        return w_2.implements_(i_, l_);
    }

    /**
     * The varargs array is handed to s_2.import_ as it is, so a call with no arguments passes an
     * empty array.
     */
    @NotNull
    public static i_2 import_(@NotNull Object... os) {
        return s_2.import_(os);
    }

    @NotNull
    public static i_2 instanceof_(@NotNull i_2 i_, @NotNull h8.l_2 l_) {
        return w_2.instanceof_(i_, l_);
    }

    @NotNull
    public static SortedSet native__2(@NotNull i_2 i_) {
        return t_2.native__2(i_);
    }

    @NotNull
    public static i_2 package__2(@NotNull i_2 i_) {
        return w_2.package__2(i_);
    }

    /**
     * Unlike its neighbours, protected_ carries no nullness annotations, so nothing here states
     * whether its arguments or result may be null.
     */
    public static String protected_(i_2 i_, CharSequence sequence, CharSequence sequence1, CharSequence sequence2,
            int i, CharSequence sequence3, h8.l_2 l_, int i1, Object o) {
        return w_2.protected_(i_, sequence, sequence1, sequence2, i, sequence3, l_, i1, o);
    }

    @NotNull
    public static Iterable static_(@NotNull i_2 i_) {
        return w_2.static_(i_);
    }

    @NotNull
    public static i_2 super_(@Nullable Object o, @NotNull h8.l_2 l_) {
        return s_2.super_(o, l_);
    }

    public static boolean switch_(@NotNull i_2 i_, Object o) {
        return w_2.switch_(i_, o);
    }

    @Nullable
    public static Comparable synchronized_(@NotNull i_2 i_) {
        return w_2.synchronized_(i_);
    }

    @NotNull
    public static i_2 this_() {
        return s_2.this_();
    }

    public static int throws_(@NotNull i_2 i_) {
        return w_2.throws_(i_);
    }

    public static Object transient_(@NotNull i_2 i_) {
        return w_2.transient_(i_);
    }
}
