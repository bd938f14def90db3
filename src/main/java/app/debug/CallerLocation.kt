/*
 * Each read builds a frame named for FAdsFailCallback, with this getter's file and line.
 */
package app.debug

@Suppress("MemberVisibilityCanBePrivate")
class CallerLocation {
    val callerLocation: StackTraceElement
        get() {
            return CoroutineStackTrace.createStackTraceElement(
                Exception(),
                FAdsFailCallback::class.java.simpleName
            )
        }
}
