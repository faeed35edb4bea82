/*
 * Expression-list node that returns its expression children as a list and routes Go visitors to
 * visitLeftHandExprList.
 */
package com.selradex.psi.impl;

import com.selradex.psi.GoExpression;
import com.selradex.psi.GoLeftHandExprList;
import com.selradex.psi.GoVisitorBase;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class GoLeftHandExprListImpl extends GoCompositeElementImpl implements GoLeftHandExprList {
  public GoLeftHandExprListImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull GoVisitorBase visitor) {
    visitor.visitLeftHandExprList(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // The instanceof check keeps generic visitors working through the superclass while Go visitors
    // get the typed callback.
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }

  @NotNull
  @Override
  public List<GoExpression> getExpressionList() {
    return GoParserPsiTreeUtil.getChildrenOfTypeAsList(this, GoExpression.class);
  }
}
