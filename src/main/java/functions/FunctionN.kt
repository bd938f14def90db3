package functions

import kotlin.jvm.internal.FunctionBase

/**
 * For arities with no fixed interface, all arguments arrive as one vararg array.
 */
public interface FunctionN<out R> : Function<R>, FunctionBase<R> {
    /**
     * Invokes the function with the specified [args].
     */
    public operator fun invoke(vararg args: Any?): R
}
