// Stand-in for the host: WriteAction, code run under the application's write lock.
package com.intellij.openapi.application;

import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.util.ThrowableRunnable;
import org.jetbrains.annotations.NotNull;

public final class WriteAction {
  private WriteAction() {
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
    T result = ApplicationManager.getApplication().runWriteAction(() -> {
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

  /** Runs {@code action} in a write action on the dispatch thread and waits for it. */
  @SuppressWarnings("unchecked")
  public static <E extends Throwable> void runAndWait(@NotNull ThrowableRunnable<E> action) throws E {
    Throwable[] thrown = new Throwable[1];
    ApplicationManager.getApplication().invokeAndWait(() -> {
      try {
        run(action);
      }
      catch (Throwable t) {
        thrown[0] = t;
      }
    });
    if (thrown[0] != null) throw (E)thrown[0];
  }
}
