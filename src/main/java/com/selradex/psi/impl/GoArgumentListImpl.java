/*
 * Parenthesised argument list of a call. It exposes the argument expressions in child order, the
 * required opening parenthesis, a closing parenthesis that may be absent, and an optional trailing
 * ellipsis. isVariadic is derived from the ellipsis.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.GoArgumentList;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoVisitorBase;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoArgumentListImpl extends GoCompositeElementImpl implements GoArgumentList {
  public GoArgumentListImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull GoVisitorBase visitor) {
    visitor.visitArgumentList(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Typed dispatch for Go visitors; other visitors get the superclass behaviour.
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }

  @NotNull
  @Override
  public List<GoExpression> getExpressionList() {
    return GoParserPsiTreeUtil.getChildrenOfTypeAsList(this, GoExpression.class);
  }

  @NotNull
  @Override
  public PsiElement getLparen() {
    return notNullChild(findChildByType(GoTypes.LPAREN));
  }

  @Nullable
  @Override
  public PsiElement getRparen() {
    // Nullable, unlike the opening parenthesis, so callers must handle a list whose closing
    // parenthesis is absent.
    return findChildByType(GoTypes.RPAREN);
  }

  @Nullable
  @Override
  public PsiElement getTripleDot() {
    return findChildByType(GoTypes.TRIPLE_DOT);
  }

  @Override
  public boolean isVariadic() {
    // Variadic exactly when a ... token is a direct child of this list, as in f(xs...).
    return getTripleDot() != null;
  }
}
