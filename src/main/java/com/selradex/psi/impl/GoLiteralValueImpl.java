/*
 * PSI node for the braced body of a composite literal, as in `{1, 2}`. It exposes the elements in
 * order and the two braces, and sends Go-aware visitors to visitLiteralValue.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.GoElement;
import com.selradex.psi.GoLiteralValue;
import com.selradex.psi.GoVisitorBase;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoLiteralValueImpl extends GoCompositeElementImpl implements GoLiteralValue {
  public GoLiteralValueImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull GoVisitorBase visitor) {
    visitor.visitLiteralValue(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }

  @NotNull
  @Override
  public List<GoElement> getElementList() {
    // The elements come back in source order; for `{}` the list is empty.
    return GoParserPsiTreeUtil.getChildrenOfTypeAsList(this, GoElement.class);
  }

  @NotNull
  @Override
  public PsiElement getLbrace() {
    return notNullChild(findChildByType(GoTypes.LBRACE));
  }

  @Nullable
  @Override
  public PsiElement getRbrace() {
    // Null in unfinished code that has no closing brace yet, while the opening brace is required.
    return findChildByType(GoTypes.RBRACE);
  }
}
