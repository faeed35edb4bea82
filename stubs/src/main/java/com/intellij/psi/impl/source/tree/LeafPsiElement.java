// Stand-in for the host: a token that is its own PSI element.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.navigation.NavigationItem;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

public class LeafPsiElement extends LeafElement implements PsiElement, NavigationItem {
  public LeafPsiElement(@NotNull IElementType type, @NotNull CharSequence text) {
    super(type, text);
  }

  @Override
  public ASTNode getNode() {
    return this;
  }

  @NotNull
  public IElementType getElementType() {
    return super.getElementType();
  }

  @Override
  public String getName() {
    return null;
  }

  @Override
  public boolean textMatches(@NotNull CharSequence text) {
    return super.textMatches(text);
  }

  @Override
  public String toString() {
    return "PsiElement(" + getElementType() + ")";
  }
}
