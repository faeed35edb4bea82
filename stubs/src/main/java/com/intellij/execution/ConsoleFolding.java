// Stand-in for the host: ConsoleFolding, folds console lines that match.
package com.intellij.execution;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import java.util.List;

public abstract class ConsoleFolding {
  public boolean shouldFoldLine(@NotNull Project project, @NotNull String line) {
    return false;
  }

  /** Whether a folded block joins the line above it. */
  public boolean shouldBeAttachedToThePreviousLine() {
    return true;
  }

  public abstract @Nullable String getPlaceholderText(@NotNull Project project, @NotNull List<String> lines);
}
