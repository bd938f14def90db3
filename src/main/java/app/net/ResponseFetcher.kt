/*
 * Turns a request builder into a call inside a coroutine.
 */
package app.net

import call.Call
import request.RequestBuilder

interface ResponseFetcher {
    suspend fun fetch(builder: RequestBuilder): Call
}
