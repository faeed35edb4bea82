// Stand-in for the host: Macro, a $Name$ placeholder in tool settings that expands from the current context.
package com.intellij.ide.macro;

import com.intellij.openapi.actionSystem.DataContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class Macro {
  public abstract @NotNull String getName();

  public abstract @NotNull String getDescription();

  public abstract @Nullable String expand(@NotNull DataContext dataContext) throws ExecutionCancelledException;

  /** Thrown when the user cancels an expansion that asks for input. */
  public static class ExecutionCancelledException extends Exception {
  }
}
