/*
 * Maps each supported app store to the string that value() returns.
 */
package com.dalmelio.xcmp.data.state.remote

enum class Store(private val type: String) {
    GOOGLE("google-play"), AMAZON("amazon-app-store");

    fun value() = type
}
