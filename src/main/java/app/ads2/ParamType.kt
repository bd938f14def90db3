/*
 * Type tags for parameter values, each with a fixed integer code.
 */
package app.ads2

enum class ParamType(val value: Int) {
    STRING(1),
    DOUBLE(2),
    LONG(3);
}
