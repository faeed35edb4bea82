// Stand-in for the host: the "optimize imports" command.
package com.intellij.codeInsight.actions;

import org.jetbrains.annotations.NotNull;

public final class OptimizeImportsProcessor {
  private OptimizeImportsProcessor() {
  }

  public static @NotNull String getCommandName() {
    return "Optimize Imports";
  }
}
