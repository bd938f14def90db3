/*
 * Static facade over the coroutine helpers: async and asyncOn pass the initializer, and for
 * asyncOn also the scope, to CoroutinesImpl, while completed forwards the value to
 * CoroutinesBase.completed.
 */
package coroutines;

import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;

public final class CoroutinesKt extends CoroutinesBase {
   @NotNull
   public static final Lazy async(@NotNull Function0 initializer) {
      return CoroutinesImpl.async(initializer);
   }

   @NotNull
   public static final Lazy completed(Object value) {
      return CoroutinesBase.completed(value);
   }

   @NotNull
   public static final Lazy asyncOn(@NotNull CoroutineScope scope, @NotNull Function0 initializer) {
      return CoroutinesImpl.asyncOn(scope, initializer);
   }
}
