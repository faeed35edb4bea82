// Stand-in for the host: the part of the suggested refactoring that follows the edits of a declaration.
package com.intellij.refactoring.suggested;

import org.jetbrains.annotations.NotNull;

public abstract class SuggestedRefactoringStateChanges {
  protected final @NotNull SuggestedRefactoringSupport refactoringSupport;

  protected SuggestedRefactoringStateChanges(@NotNull SuggestedRefactoringSupport refactoringSupport) {
    this.refactoringSupport = refactoringSupport;
  }

  /** For languages where only renames are suggested. */
  public static class RenameOnly extends SuggestedRefactoringStateChanges {
    public RenameOnly(@NotNull SuggestedRefactoringSupport refactoringSupport) {
      super(refactoringSupport);
    }
  }
}
