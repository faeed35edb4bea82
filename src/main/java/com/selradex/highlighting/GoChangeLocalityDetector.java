/*
 * Tells the daemon how far to re-highlight after an edit. Some whitespace and comment changes
 * widen the dirty scope to the whole Go file or to the enclosing import declaration, and every
 * other change returns null.
 */
package com.selradex.highlighting;

import com.selradex.psi.GoFile;
import com.selradex.psi.GoImportDeclaration;
import com.selradex.psi.GoPackageClause;
import com.intellij.codeInsight.daemon.ChangeLocalityDetector;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoChangeLocalityDetector implements ChangeLocalityDetector {
  @Nullable
  @Override
  public PsiElement getChangeHighlightingDirtyScopeFor(@NotNull PsiElement changedElement) {
    if (changedElement instanceof PsiWhiteSpace) {
      PsiElement parent = changedElement.getParent();
      if (parent instanceof GoFile) {
        PsiElement prev = changedElement.getPrevSibling();
        PsiElement next = changedElement.getNextSibling();
        // Top-level whitespace counts only when it sits after a comment and before the package
        // clause or another comment; then the whole file is dirty.
        if (prev instanceof PsiComment && (next instanceof GoPackageClause || next instanceof PsiComment)) {
          return parent;
        }
      }
      // Any whitespace change inside an import declaration marks that whole declaration dirty.
      if (parent instanceof GoImportDeclaration) {
        return parent;
      }
    }
    else if (changedElement instanceof PsiComment) {
      PsiElement parent = changedElement.getParent();
      // A comment placed directly under the file marks the whole file dirty, while comments nested
      // deeper fall through to null.
      if (parent instanceof GoFile) {
        return parent;
      }
    }
    return null;
  }
}
