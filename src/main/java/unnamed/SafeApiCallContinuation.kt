/*
 * Runs a blocking Retrofit call on the given dispatcher and folds the outcome into a Result. A
 * non-null body becomes Success, and an HTTP error body is parsed by Gson into a ResponseError.
 * Any thrown exception becomes an Error whose title names its kind. Null comes back only for a
 * successful response that has no body and a code other than 204.
 */
package unnamed

import com.google.gson.Gson
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import retrofit2.Response
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

suspend fun <T : Any> safeApiCall(
        dispatcher: CoroutineDispatcher,
        apiCall: () -> Response<T>
): Result<T, ResponseError>? {
    return withContext(dispatcher) {
        try {
            val response = apiCall()
            if (response.isSuccessful) {
                // A 204 response has no body, so the status message stands in for it;
                // any other empty success yields no result.
                response.body()?.let {
                    Result.Success(data = it)
                } ?: if (response.code() == 204) {
                    Result.Success(data = response.message() as T)
                } else {
                    null
                }
            } else {
                val errorMsg = response.errorBody()?.string()
                // Gson returns null for a null or empty error body; the !! then throws inside the
                // try, so the catch reports it as an Internal error.
                val error = Gson().fromJson(errorMsg, ResponseError::class.java)
                Result.Error(error!!)
            }
        } catch (e: Throwable) {
            // ConnectException and UnknownHostException share the title ConnectException, so
            // callers cannot tell them apart by title alone.
            val error = when (e) {
                is ConnectException, is UnknownHostException -> ResponseError(title = "ConnectException", detail = e.message)
                is SocketTimeoutException -> ResponseError(title = "Timeout", detail = e.message)
                else -> ResponseError(title = "Internal error", detail = e.message)
            }
            Result.Error(error)
        }
    }
}
