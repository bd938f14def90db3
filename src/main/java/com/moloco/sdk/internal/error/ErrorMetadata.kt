/*
 * Wraps one optional mtid string as error metadata; it is null unless given.
 */
package com.moloco.sdk.internal.error

internal data class ErrorMetadata(
    val mtid: String? = null,
)
