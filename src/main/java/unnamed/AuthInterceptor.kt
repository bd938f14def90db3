package unnamed

import okhttp3.Interceptor
import okhttp3.Response

internal class AuthInterceptor : Interceptor {
    /**
     * No headers or fields are changed.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        // Proceeds with a rebuilt copy of the original request.
        return chain.proceed(chain.request().newBuilder().build())
    }
}
