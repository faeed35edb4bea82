// Stand-in for the host: StartMarkAction, marks the start of an in-place refactoring in an editor.
package com.intellij.openapi.command.impl;

import com.intellij.openapi.editor.Editor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class StartMarkAction {
  private StartMarkAction() {
  }

  /** The in-place refactoring already running in the editor's project, or null; the stand-in host runs none. */
  public static @Nullable StartMarkAction canStart(@NotNull Editor editor) {
    return null;
  }
}
