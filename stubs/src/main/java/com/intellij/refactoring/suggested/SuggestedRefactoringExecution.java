// Stand-in for the host: the part of the suggested refactoring that performs the offered refactoring.
package com.intellij.refactoring.suggested;

import org.jetbrains.annotations.NotNull;

public abstract class SuggestedRefactoringExecution {
  protected final @NotNull SuggestedRefactoringSupport refactoringSupport;

  protected SuggestedRefactoringExecution(@NotNull SuggestedRefactoringSupport refactoringSupport) {
    this.refactoringSupport = refactoringSupport;
  }

  /** For languages where only renames are suggested. */
  public static class RenameOnly extends SuggestedRefactoringExecution {
    public RenameOnly(@NotNull SuggestedRefactoringSupport refactoringSupport) {
      super(refactoringSupport);
    }
  }
}
