/*
 * Composite literal node such as Point{1, 2} or []int{1, 2}. It has the braced literal value plus,
 * optionally, a written type, type arguments or a bare type reference. Each getter returns the
 * first direct child of its kind and may return null. Callers needing the literal's written type
 * may therefore have to check both the GoType and the type-reference getters.
 */
package com.selradex.psi.impl;

import com.selradex.psi.GoCompositeLit;
import com.selradex.psi.GoLiteralValue;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeArguments;
import com.selradex.psi.GoTypeReferenceExpression;
import com.selradex.psi.GoVisitorBase;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoCompositeLitImpl extends GoExpressionImpl implements GoCompositeLit {
  public GoCompositeLitImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitorBase visitor) {
    visitor.visitCompositeLit(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Typed dispatch to visitCompositeLit for Go visitors.
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }

  @Nullable
  @Override
  public GoLiteralValue getLiteralValue() {
    // May be null, so callers must handle a literal whose braced value is absent.
    return GoParserPsiTreeUtil.getChildOfType(this, GoLiteralValue.class);
  }

  @Nullable
  @Override
  public GoType getType() {
    return GoParserPsiTreeUtil.getChildOfType(this, GoType.class);
  }

  @Nullable
  @Override
  public GoTypeArguments getTypeArguments() {
    // Present when a generic type is given explicit arguments, as in Pair[int, string]{1, "a"}.
    return GoParserPsiTreeUtil.getChildOfType(this, GoTypeArguments.class);
  }

  @Nullable
  @Override
  public GoTypeReferenceExpression getTypeReferenceExpression() {
    return GoParserPsiTreeUtil.getChildOfType(this, GoTypeReferenceExpression.class);
  }
}
