/*
 * PSI element for a Go reference expression: a required identifier and an optional dot, whose
 * target is found by handing resolution, with an optional resolve state, to GoPsiImplUtil.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.GoReferenceExpression;
import com.selradex.psi.GoVisitorBase;
import com.selradex.psi.impl.base.GoReferenceExpressionImplBase;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.ResolveState;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoReferenceExpressionImpl extends GoReferenceExpressionImplBase implements GoReferenceExpression {
  public GoReferenceExpressionImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitorBase visitor) {
    visitor.visitReferenceExpression(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Double dispatch: a GoVisitorBase gets the reference-expression callback, and any other
    // visitor falls back to the platform's generic accept.
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }

  @NotNull
  @Override
  public PsiElement getIdentifier() {
    return notNullChild(findChildByType(GoTypes.IDENTIFIER));
  }

  @Nullable
  @Override
  public PsiElement getDot() {
    return findChildByType(GoTypes.DOT);
  }

  @Nullable
  @Override
  public PsiElement resolve(@Nullable ResolveState context) {
    // The state may be null and is passed through unchanged; as GoReferenceBase notes, a resolve
    // state can carry the substitution context.
    return GoPsiImplUtil.resolve(this, context);
  }
}
