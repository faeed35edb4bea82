/*
 * PSI node for a bracketed expression after an operand: an index `a[i]`, a slice such as
 * `a[1:2:3]`, or an operand followed by type arguments. Getters read the children directly.
 * Telling indexes from slices and splitting out the parts is left to GoPsiImplUtil.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoIndexOrSliceExpr;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeArguments;
import com.selradex.psi.GoVisitorBase;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.Trinity;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoIndexOrSliceExprImpl extends GoExpressionImpl implements GoIndexOrSliceExpr {
  public GoIndexOrSliceExprImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitorBase visitor) {
    visitor.visitIndexOrSliceExpr(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }

  @Nullable
  @Override
  public GoType getType() {
    return GoParserPsiTreeUtil.getChildOfType(this, GoType.class);
  }

  @NotNull
  @Override
  public List<GoExpression> getExpressionList() {
    // Holds every expression child in tree order, including the operand, so in `a[i]` both `a` and
    // `i` appear.
    return GoParserPsiTreeUtil.getChildrenOfTypeAsList(this, GoExpression.class);
  }

  @Nullable
  @Override
  public GoTypeArguments getTypeArguments() {
    return GoParserPsiTreeUtil.getChildOfType(this, GoTypeArguments.class);
  }

  @NotNull
  @Override
  public PsiElement getLbrack() {
    return notNullChild(findChildByType(GoTypes.LBRACK));
  }

  @Nullable
  @Override
  public PsiElement getRbrack() {
    // May be null while the closing bracket is still missing, as in `a[i`, although the opening
    // bracket is required.
    return findChildByType(GoTypes.RBRACK);
  }

  @Nullable
  @Override
  public GoExpression getExpression() {
    // The first expression child, which is the operand `a` in `a[i]`, not the index.
    return GoParserPsiTreeUtil.getChildOfType(this, GoExpression.class);
  }

  @NotNull
  @Override
  public Trinity<GoExpression, GoExpression, GoExpression> getIndices() {
    // The result has three expression slots, matching the at most three parts a full slice such as
    // `a[1:2:3]` can hold.
    return GoPsiImplUtil.getIndices(this);
  }

  @Override
  public boolean isIndexExpression() {
    return GoPsiImplUtil.isIndexExpression(this);
  }

  @Override
  public boolean isSliceExpression() {
    return GoPsiImplUtil.isSliceExpression(this);
  }
}
