/*
 * Adapts a Kotlin Function0 to Runnable; run invokes it and throws if the function returns null.
 */
package app.sound;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class LambdaRunnable implements Runnable {
   private final Function0 function;

   public LambdaRunnable(Function0 function) {
      this.function = function;
   }

   public final void run() {
      Object result = this.function.invoke();
      Intrinsics.checkNotNullExpressionValue(result, "invoke(...)");
   }
}
