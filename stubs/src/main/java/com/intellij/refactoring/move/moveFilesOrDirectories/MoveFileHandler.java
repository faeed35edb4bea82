// Stand-in for the host: language-specific steps of moving a file to another directory.
package com.intellij.refactoring.move.moveFilesOrDirectories;

import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.usageView.UsageInfo;
import com.intellij.util.IncorrectOperationException;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public abstract class MoveFileHandler {
  public abstract boolean canProcessElement(PsiFile element);

  /** Before the move: notes what the moved file will need (oldToNewMap maps old elements to their copies). */
  public abstract void prepareMovedFile(PsiFile file, PsiDirectory moveDestination, Map<PsiElement, PsiElement> oldToNewMap);

  /** The usages of the file's contents that the move changes. */
  public abstract @Nullable List<UsageInfo> findUsages(PsiFile psiFile, PsiDirectory newParent, boolean searchInComments,
                                                       boolean searchInNonJavaFiles);

  public abstract void retargetUsages(List<UsageInfo> usageInfos, Map<PsiElement, PsiElement> oldToNewMap);

  /** After the move: fixes the moved file itself. */
  public abstract void updateMovedFile(PsiFile file) throws IncorrectOperationException;
}
