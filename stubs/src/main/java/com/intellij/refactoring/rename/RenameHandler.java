// Stand-in for the host: the rename refactoring for some elements, started from an editor or on elements.
package com.intellij.refactoring.rename;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.refactoring.RefactoringActionHandler;

import org.jetbrains.annotations.NotNull;

public interface RenameHandler extends RefactoringActionHandler {
  boolean isAvailableOnDataContext(@NotNull DataContext dataContext);

  default boolean isRenaming(@NotNull DataContext dataContext) {
    return isAvailableOnDataContext(dataContext);
  }
}
