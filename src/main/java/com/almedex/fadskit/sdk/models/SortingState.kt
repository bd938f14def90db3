package com.almedex.fadskit.sdk.models

/**
 * Outcome of sorting the line items by price.
 */
enum class SortingState {
    SORTED, EMPTY_DATA, ERROR
}
