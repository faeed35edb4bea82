/*
 * Refactoring quick fix that renames a file-system item, typically a directory. It keeps the item
 * behind a smart pointer. When the framework asks for the element to refactor, it returns that
 * stored item rather than the element it is given, and the plain directory rename handler performs
 * the rename.
 */
package com.selradex.quickfix;

import com.intellij.codeInspection.RefactoringQuickFix;
import com.intellij.ide.IdeBundle;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.refactoring.RefactoringActionHandler;
import com.intellij.refactoring.rename.PlainDirectoryRenameHandler;
import com.intellij.util.indexing.IndexingBundle;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class GoRenameDirectoryQuickFix implements RefactoringQuickFix {
  @NotNull
  private final SmartPsiElementPointer<PsiFileSystemItem> myResolve;

  public GoRenameDirectoryQuickFix(@NotNull PsiFileSystemItem resolve) {
    // A smart pointer lets the fix keep finding the item after the PSI is rebuilt.
    myResolve = SmartPointerManager.getInstance(resolve.getProject()).createSmartPsiElementPointer(resolve);
  }

  @Override
  public PsiElement getElementToRefactor(PsiElement element) {
    // The argument is ignored. The result is null once the item no longer exists.
    return myResolve.getElement();
  }

  @NotNull
  @Override
  public RefactoringActionHandler getHandler() {
    return new PlainDirectoryRenameHandler();
  }

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  @Override
  public String getFamilyName() {
    // The label is the generic rename message filled with the localized word for directory.
    return IdeBundle.message("rename.0", IndexingBundle.message("terms.directory"));
  }
}
