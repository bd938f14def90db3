/*
 * Gson-mapped error body whose four fields are all optional; safeApiCall also builds one directly
 * for network failures.
 */
package unnamed

import com.google.gson.annotations.SerializedName

data class ResponseError(
        @SerializedName("type") private val type: String? = null,
        @SerializedName("title") val title: String? = null,
        @SerializedName("status") private val status: Int? = null,
        @SerializedName("detail") val detail: String? = null
)
