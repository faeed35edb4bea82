// Stand-in for the host: renames a directory after asking for its new name in a dialog.
// The dialog needs a screen, so invoking it is not supported here.
package com.intellij.refactoring.rename;

import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;

public class PlainDirectoryRenameHandler implements RenameHandler {
  @Override
  public boolean isAvailableOnDataContext(@NotNull DataContext dataContext) {
    return dataContext.getData(CommonDataKeys.PSI_ELEMENT) instanceof PsiDirectory;
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, PsiFile file, DataContext dataContext) {
    throw new UnsupportedOperationException("renaming a directory asks for the name in a dialog, which needs a screen");
  }

  @Override
  public void invoke(@NotNull Project project, PsiElement @NotNull [] elements, DataContext dataContext) {
    throw new UnsupportedOperationException("renaming a directory asks for the name in a dialog, which needs a screen");
  }
}
