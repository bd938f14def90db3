/*
 * Typed get and put of single values by key; get may return null.
 */
package unnamed

interface SharedPreferencesWrapper {
    fun <T : Any> getValue(key: String, clazz: Class<T>): T?
    fun <T : Any> putValue(key: String, value: T)
}
