/*
 * A tag entry node whose key is its first child and whose value is its last child. An entry with
 * one child returns the same element for both.
 */
package com.selradex.inspections.tag;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public class GoTagEntry extends GoTagElement {
  public GoTagEntry(@NotNull ASTNode node) {
    super(node);
  }

  @NotNull
  public PsiElement getKey() {
    PsiElement firstChild = getFirstChild();
    return firstChild;
  }

  @NotNull
  public PsiElement getValue() {
    PsiElement lastChild = getLastChild();
    return lastChild;
  }
}
