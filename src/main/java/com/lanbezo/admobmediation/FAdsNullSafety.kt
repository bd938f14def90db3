/*
 * Small null helpers. One runs a block only when its single argument is non-null, and another only
 * when all six same-typed arguments are non-null; otherwise each returns null. A third tests
 * whether a nullable String has content.
 */
package com.lanbezo.admobmediation

import androidx.annotation.VisibleForTesting

internal fun <T1 : Any, R : Any> letIfNotNull(
    value1: T1?,
    block: (T1) -> R?
): R? = if (value1 != null) block(value1) else null

internal fun <T1 : Any, R : Any> letIfAllNotNull(
    value1: T1?,
    value2: T1?,
    value3: T1?,
    value4: T1?,
    value5: T1?,
    value6: T1?,
    block: (T1, T1, T1, T1, T1, T1) -> R?
): R? =
    if (value1 != null && value2 != null && value3 != null &&
        value4 != null && value5 != null && value6 != null
    ) {
        block(value1, value2, value3, value4, value5, value6)
    } else {
        null
    }

/**
 * True only for a non-null string that has at least one non-whitespace character, so null, "" and
 * "  " all give false.
 */
@VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
internal fun String?.isNonBlank(): Boolean = this != null && isNotBlank() && length > 0
