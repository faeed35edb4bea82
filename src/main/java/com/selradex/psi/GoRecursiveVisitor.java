package com.selradex.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

/**
 * Go visitor that walks the whole subtree: every element it reaches passes its children on to it.
 */
public class GoRecursiveVisitor extends GoVisitor {
  @Override
  public void visitElement(@NotNull PsiElement element) {
    super.visitElement(element);
    element.acceptChildren(this);
  }
}
