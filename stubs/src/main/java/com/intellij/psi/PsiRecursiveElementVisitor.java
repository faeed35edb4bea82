// Stand-in for the host: a visitor that visits every element of a tree by recursion.
package com.intellij.psi;

import org.jetbrains.annotations.NotNull;

public abstract class PsiRecursiveElementVisitor extends PsiElementVisitor implements PsiRecursiveVisitor {
  @Override
  public void visitElement(@NotNull PsiElement element) {
    element.acceptChildren(this);
  }
}
