/*
 * Break statement node: the required break keyword and an optional label reference, as in break
 * outer.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.GoBreakStatement;
import com.selradex.psi.GoLabelRef;
import com.selradex.psi.GoVisitorBase;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoBreakStatementImpl extends GoStatementImpl implements GoBreakStatement {
  public GoBreakStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitorBase visitor) {
    visitor.visitBreakStatement(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Typed dispatch to visitBreakStatement for Go visitors.
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }

  @Nullable
  @Override
  public GoLabelRef getLabelRef() {
    // Null for a plain break, which leaves the innermost enclosing for, switch or select. A label
    // names the statement to leave instead.
    return GoParserPsiTreeUtil.getChildOfType(this, GoLabelRef.class);
  }

  @NotNull
  @Override
  public PsiElement getBreak() {
    return notNullChild(findChildByType(GoTypes.BREAK));
  }
}
