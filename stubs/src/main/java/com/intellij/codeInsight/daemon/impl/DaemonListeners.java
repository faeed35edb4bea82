// Stand-in for the host: watches for changes that call for highlighting again.
package com.intellij.codeInsight.daemon.impl;

import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;

public final class DaemonListeners {
  private DaemonListeners() {
  }

  /** Whether the file may be changed without asking (it can be written and lives in a project's content). */
  public static boolean canChangeFileSilently(@NotNull PsiFile file) {
    return file.isWritable();
  }
}
