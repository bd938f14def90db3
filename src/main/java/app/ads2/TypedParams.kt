/*
 * Wraps a raw string value with its declared ParamType and parses it on demand.
 */
package app.ads2

data class TypedParams(val value: String?, val type: ParamType) {

    fun asDouble(): Double? {
        return try {
            // Null or unparsable text yields null rather than an exception.
            value?.toDouble()
        } catch (ignored: NumberFormatException) {
            null
        }
    }

    fun asLong(): Long? {
        return try {
            // Whole numbers only: "3.5" gives null here, though asDouble returns 3.5.
            value?.toLong()
        } catch (ignored: NumberFormatException) {
            null
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TypedParams) return false

        if (value != other.value) return false
        return type == other.type
    }

    override fun hashCode(): Int {
        // A null value counts as 0, keeping hashCode consistent with equals on value and type.
        var result = value?.hashCode() ?: 0
        result = 31 * result + type.hashCode()
        return result
    }

}
