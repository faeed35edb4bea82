// Stand-in for the host: ReadAction, code run under the application's read lock.
package com.intellij.openapi.application;

import java.util.concurrent.Callable;

import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.util.ThrowableRunnable;
import org.jetbrains.annotations.NotNull;

public final class ReadAction {
  private ReadAction() {
  }

  public static <T> @NotNull NonBlockingReadAction<T> nonBlocking(@NotNull Callable<? extends T> task) {
    return new NonBlockingReadAction<>(task);
  }

  public static @NotNull NonBlockingReadAction<Void> nonBlocking(@NotNull Runnable task) {
    return new NonBlockingReadAction<>(() -> {
      task.run();
      return null;
    });
  }

  public static <E extends Throwable> void run(@NotNull ThrowableRunnable<E> action) throws E {
    compute(() -> {
      action.run();
      return null;
    });
  }

  @SuppressWarnings("unchecked")
  public static <T, E extends Throwable> T compute(@NotNull ThrowableComputable<T, E> action) throws E {
    Throwable[] thrown = new Throwable[1];
    T result = ApplicationManager.getApplication().runReadAction(() -> {
      try {
        return action.compute();
      }
      catch (Throwable t) {
        thrown[0] = t;
        return null;
      }
    });
    if (thrown[0] != null) throw (E)thrown[0];
    return result;
  }
}
