package app.sound;

import e.x.c.a;
import e.x.d.g_2;

/**
 * Adapts a function to Runnable; run invokes it and discards the result.
 */
final class LambdaRunnable implements Runnable {
   private final a function;

   LambdaRunnable(a function) {
      this.function = function;
   }

   public final void run() {
      Object result = this.function.invoke();
      g_2.b(result, "invoke(...)");
   }
}
