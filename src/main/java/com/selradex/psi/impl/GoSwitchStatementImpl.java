/*
 * Abstract PSI base for switch statements: a required switch start followed by an optional
 * brace-delimited body, with visits routed to visitSwitchStatement.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.GoSwitchStart;
import com.selradex.psi.GoSwitchStatement;
import com.selradex.psi.GoVisitorBase;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class GoSwitchStatementImpl extends GoStatementImpl implements GoSwitchStatement {
  public GoSwitchStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitorBase visitor) {
    visitor.visitSwitchStatement(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }

  @NotNull
  @Override
  public GoSwitchStart getSwitchStart() {
    // Reports an error through notNullChild if no GoSwitchStart child exists, so callers may rely
    // on a non-null result.
    return notNullChild(GoParserPsiTreeUtil.getChildOfType(this, GoSwitchStart.class));
  }

  @Nullable
  @Override
  public PsiElement getLbrace() {
    return findChildByType(GoTypes.LBRACE);
  }

  @Nullable
  @Override
  public PsiElement getRbrace() {
    return findChildByType(GoTypes.RBRACE);
  }

  /**
   * The opening brace stands in for the block: a non-null result means a body has begun, and null
   * means the switch has no brace yet.
   */
  @Nullable
  @Override
  public PsiElement getBlockIfExists() {
    return getLbrace();
  }
}
