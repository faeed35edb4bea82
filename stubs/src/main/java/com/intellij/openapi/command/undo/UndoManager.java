// Stand-in for the host: UndoManager, the undo history of a project (the stand-in host keeps none).
package com.intellij.openapi.command.undo;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

@Service
public final class UndoManager {
  public UndoManager(@NotNull Project project) {
  }

  public static @NotNull UndoManager getInstance(@NotNull Project project) {
    return project.getService(UndoManager.class);
  }

  public boolean isUndoInProgress() {
    return false;
  }

  public boolean isRedoInProgress() {
    return false;
  }
}
