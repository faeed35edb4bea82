/*
 * PSI node for an empty Go statement. It exposes no children, so its only behavior is visitor
 * dispatch: GoVisitorBase visitors go to visitEmptyStatement and all others go to the inherited
 * accept.
 */
package com.selradex.psi.impl;

import com.selradex.psi.GoEmptyStatement;
import com.selradex.psi.GoVisitorBase;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;

public class GoEmptyStatementImpl extends GoStatementImpl implements GoEmptyStatement {
  public GoEmptyStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitorBase visitor) {
    visitor.visitEmptyStatement(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }
}
