/*
 * Folds console lines that end with the setup marker into one region, whose placeholder is a
 * localized message built from the number of folded lines.
 */
package com.selradex.execution;

import com.selradex.i18n.GoBundle;
import com.intellij.execution.ConsoleFolding;
import com.intellij.openapi.project.Project;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoConsoleFolding extends ConsoleFolding {
  @Override
  public boolean shouldFoldLine(@NotNull Project project, @NotNull String line) {
    // Setup commands printed to the console carry this marker suffix
    return line.endsWith(" #gosetup");
  }

  @Override
  public boolean shouldBeAttachedToThePreviousLine() {
    return false;
  }

  @Nullable
  @Override
  public String getPlaceholderText(@NotNull Project project, @NotNull List<String> lines) {
    return GoBundle.message("go.execution.go.setup.folding.placeholder", lines.size());
  }
}
