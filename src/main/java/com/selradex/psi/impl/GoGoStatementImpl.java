/*
 * PSI node for a Go `go` statement, made of the keyword token and an optional expression found
 * among its children. Go-aware visitors are sent to visitGoStatement; any other visitor gets the
 * generic handling of the superclass.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoGoStatement;
import com.selradex.psi.GoVisitorBase;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoGoStatementImpl extends GoStatementImpl implements GoGoStatement {
  public GoGoStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitorBase visitor) {
    visitor.visitGoStatement(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Only a GoVisitorBase knows visitGoStatement, so other visitors must fall through to super.
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }

  @Nullable
  @Override
  public GoExpression getExpression() {
    return GoParserPsiTreeUtil.getChildOfType(this, GoExpression.class);
  }

  @NotNull
  @Override
  public PsiElement getGo() {
    // notNullChild backs the non-null contract of this getter; getExpression, by contrast, may
    // return null.
    return notNullChild(findChildByType(GoTypes.GO));
  }
}
