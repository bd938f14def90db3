/*
 * Holds a failure as a numeric code and a message, with the code limited to the constants listed
 * below.
 */
package com.dalmelio.xcmp.data.common.remote.dto

import androidx.annotation.IntDef
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

data class FormError(
    @ErrorCode
    val errorCode: Int,
    val message: String
) {
    /**
     * Because retention is SOURCE, lint can flag any other Int passed as errorCode, but nothing
     * checks it at runtime.
     */
    @Retention(AnnotationRetention.SOURCE)
    @IntDef(
        ErrorCode.INTERNAL_ERROR,
        ErrorCode.INTERNET_ERROR,
        ErrorCode.INVALID_OPERATION,
        ErrorCode.TIME_OUT,
    )
    annotation class ErrorCode {
        companion object {
            const val INTERNAL_ERROR = 1
            const val INTERNET_ERROR = 2
            const val INVALID_OPERATION = 3
            const val TIME_OUT = 4
        }
    }
}
