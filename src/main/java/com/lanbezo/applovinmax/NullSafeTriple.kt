/*
 * Runs a three-argument block only when all three values are non-null, else returns null.
 */
package com.lanbezo.applovinmax

/** Multi-value null-safe execution. */
object NullSafeTriple {
    @JvmStatic
    fun <T1 : Any, R> ifAllNotNull(first: T1?, second: T1?, third: T1?, block: (T1, T1, T1) -> R): R? {
        return if (first != null && second != null && third != null) block(first, second, third) else null
    }
}
