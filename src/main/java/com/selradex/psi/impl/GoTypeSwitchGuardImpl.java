/*
 * Wraps a parsed syntax-tree node as a PSI element whose getters read its children by type: a
 * required expression, an optional variable definition and an optional VAR_ASSIGN token. Visitors
 * reach it through accept, which sends a GoVisitorBase to its own callback and hands every other
 * visitor to the superclass.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoTypeSwitchGuard;
import com.selradex.psi.GoVarDefinition;
import com.selradex.psi.GoVisitorBase;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoTypeSwitchGuardImpl extends GoCompositeElementImpl implements GoTypeSwitchGuard {
  public GoTypeSwitchGuardImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull GoVisitorBase visitor) {
    visitor.visitTypeSwitchGuard(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }

  @Override
  @NotNull
  public GoExpression getExpression() {
    // Declared @NotNull, so the typed child lookup goes through notNullChild instead of being
    // returned as is.
    return notNullChild(GoParserPsiTreeUtil.getChildOfType(this, GoExpression.class));
  }

  @Override
  @Nullable
  public GoVarDefinition getVarDefinition() {
    return GoParserPsiTreeUtil.getChildOfType(this, GoVarDefinition.class);
  }

  @Override
  @Nullable
  public PsiElement getVarAssign() {
    return findChildByType(GoTypes.VAR_ASSIGN);
  }
}
