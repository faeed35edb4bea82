// Stand-in for the host: DocumentUtil, document helpers.
package com.intellij.util;

import com.intellij.openapi.application.ApplicationManager;

import org.jetbrains.annotations.NotNull;

public final class DocumentUtil {
  private DocumentUtil() {
  }

  /** Runs the change in a write action that is not recorded as an undoable command. */
  public static void writeInRunUndoTransparentAction(@NotNull Runnable runnable) {
    ApplicationManager.getApplication().runWriteAction(runnable);
  }
}
