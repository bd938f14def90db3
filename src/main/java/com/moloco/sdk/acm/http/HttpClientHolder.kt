package com.moloco.sdk.acm.http

import io.ktor.client.HttpClient
import app.net.g0
import app.net.y_2

// Shared client, created on first use with the plugins the library needs.
private val client by lazy {
    HttpClient {
        install(g0)
        install(y_2)
    }
}

/**
 * Every caller gets the same lazily created instance.
 */
fun getSharedClient(): HttpClient = client
