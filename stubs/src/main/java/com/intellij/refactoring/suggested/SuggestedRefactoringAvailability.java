// Stand-in for the host: the part of the suggested refactoring that decides whether a refactoring is offered for an edit.
package com.intellij.refactoring.suggested;

import org.jetbrains.annotations.NotNull;

public abstract class SuggestedRefactoringAvailability {
  protected final @NotNull SuggestedRefactoringSupport refactoringSupport;

  protected SuggestedRefactoringAvailability(@NotNull SuggestedRefactoringSupport refactoringSupport) {
    this.refactoringSupport = refactoringSupport;
  }

  /** For languages where only renames are suggested. */
  public static class RenameOnly extends SuggestedRefactoringAvailability {
    public RenameOnly(@NotNull SuggestedRefactoringSupport refactoringSupport) {
      super(refactoringSupport);
    }
  }
}
