package app.debug

@Suppress("MemberVisibilityCanBePrivate")
object CoroutineStackTrace {
    private val coroutineTag: String = "_COROUTINE"

    @JvmStatic
    fun createStackTraceElement(throwable: Throwable, className: String): StackTraceElement {
        return buildStackTraceElement(throwable, className)
    }

    // Builds a synthetic frame named after the given class, keeping the file and line of the throwable's top frame
    @JvmStatic
    private fun buildStackTraceElement(throwable: Throwable, className: String): StackTraceElement {
        // Only the top frame is used; a throwable with an empty stack trace makes this index
        // throw.
        val frame = throwable.stackTrace[0]
        // For example, the class becomes "_COROUTINE.FAdsFailCallback" and the method is always
        // "_".
        return StackTraceElement(
                "$coroutineTag.$className",
                "_",
                frame.fileName,
                frame.lineNumber
        )
    }
}
