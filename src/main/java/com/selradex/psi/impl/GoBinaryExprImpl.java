/*
 * Abstract base for binary expression nodes. Subclasses such as GoConditionalExprImpl add getters
 * for their own operator tokens. The left operand, right operand and operator are all found by
 * GoPsiImplUtil from this node. Only the left operand is guaranteed, while the right operand and
 * the operator may be null.
 */
package com.selradex.psi.impl;

import com.selradex.psi.GoBinaryExpr;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoVisitorBase;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class GoBinaryExprImpl extends GoExpressionImpl implements GoBinaryExpr {
  public GoBinaryExprImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitorBase visitor) {
    // Subclasses override this to reach their own visit method, as the comparison node does.
    visitor.visitBinaryExpr(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }

  @NotNull
  @Override
  public List<GoExpression> getExpressionList() {
    // All direct expression children in order; for a + b that is a then b.
    return GoParserPsiTreeUtil.getChildrenOfTypeAsList(this, GoExpression.class);
  }

  @NotNull
  @Override
  public GoExpression getLeft() {
    return GoPsiImplUtil.getLeft(this);
  }

  @Nullable
  @Override
  public GoExpression getRight() {
    // Nullable, so callers must handle a binary node that has no right operand.
    return GoPsiImplUtil.getRight(this);
  }

  @Nullable
  @Override
  public PsiElement getOperator() {
    return GoPsiImplUtil.getOperator(this);
  }
}
