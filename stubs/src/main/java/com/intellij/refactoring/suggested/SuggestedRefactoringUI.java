// Stand-in for the host: how the suggested refactoring is shown to the user.
package com.intellij.refactoring.suggested;

public abstract class SuggestedRefactoringUI {
  /** For languages where only renames are suggested. */
  public static final class RenameOnly extends SuggestedRefactoringUI {
    public static final RenameOnly INSTANCE = new RenameOnly();

    private RenameOnly() {
    }
  }
}
