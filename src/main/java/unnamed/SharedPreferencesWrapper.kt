package unnamed

interface SharedPreferencesWrapper {
    /**
     * The Class argument is needed because T is erased at runtime.
     */
    fun <T> getValue(key: String, clazz: Class<T>): T
    fun <T> putValue(key: String, value: T)
}
