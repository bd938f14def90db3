/*
 * Gson request object carrying a fixed "version" field. Equality and hashing depend only on that
 * field, so every instance built by the constructor is equal to every other.
 */
package unnamed

import com.google.gson.annotations.SerializedName

class RequestSDKObject {
    @SerializedName("version")
    private val version: String = "1.2.0"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The class check rejects subclasses, so only exact RequestSDKObject instances can be
        // equal.
        if (other == null || this::class != other::class) return false

        other as RequestSDKObject

        if (version != other.version) return false
        return true
    }

    override fun hashCode(): Int {
        return version.hashCode()
    }

    override fun toString(): String {
        return "RequestSDKObject(version=$version)"
    }
}
