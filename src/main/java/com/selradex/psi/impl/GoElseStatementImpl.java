/*
 * PSI node for a Go else branch. It routes visitors to the Go-specific callback and exposes two
 * children: the else keyword and an optional chained if statement.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.GoElseStatement;
import com.selradex.psi.GoIfStatement;
import com.selradex.psi.GoVisitorBase;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoElseStatementImpl extends GoStatementImpl implements GoElseStatement {
  public GoElseStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitorBase visitor) {
    visitor.visitElseStatement(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Visitors that are not GoVisitorBase go to the inherited accept, so generic IntelliJ visitors
    // still walk this node instead of being ignored.
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }

  @Override
  @Nullable
  public GoIfStatement getIfStatement() {
    return GoParserPsiTreeUtil.getChildOfType(this, GoIfStatement.class);
  }

  @Override
  @NotNull
  public PsiElement getElse() {
    return notNullChild(findChildByType(GoTypes.ELSE));
  }
}
