// Stand-in for the host: ModalityUiUtil, running code on the UI thread.
package com.intellij.util;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;

import org.jetbrains.annotations.NotNull;

public final class ModalityUiUtil {
  private ModalityUiUtil() {
  }

  /** Runs at once when already on the UI thread, else later on it. */
  public static void invokeLaterIfNeeded(@NotNull ModalityState modalityState, @NotNull Runnable runnable) {
    if (ApplicationManager.getApplication().isDispatchThread()) runnable.run();
    else ApplicationManager.getApplication().invokeLater(runnable, modalityState);
  }
}
