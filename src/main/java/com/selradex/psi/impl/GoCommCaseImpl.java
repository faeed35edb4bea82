/*
 * Head of a case in a select statement: the case keyword followed by either a receive or a send,
 * as in case v := <-ch or case ch <- v. Each operation getter may return null.
 * GoCompositeElementImpl also treats this element as scope-opening and walks its children for
 * declarations, which is how v in that example becomes visible.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.GoCommCase;
import com.selradex.psi.GoRecvStatement;
import com.selradex.psi.GoSendStatement;
import com.selradex.psi.GoVisitorBase;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoCommCaseImpl extends GoCompositeElementImpl implements GoCommCase {
  public GoCommCaseImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull GoVisitorBase visitor) {
    visitor.visitCommCase(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Typed dispatch to visitCommCase for Go visitors.
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }

  @Nullable
  @Override
  public GoRecvStatement getRecvStatement() {
    return GoParserPsiTreeUtil.getChildOfType(this, GoRecvStatement.class);
  }

  @Nullable
  @Override
  public GoSendStatement getSendStatement() {
    return GoParserPsiTreeUtil.getChildOfType(this, GoSendStatement.class);
  }

  @NotNull
  @Override
  public PsiElement getCase() {
    // Required keyword; the operations are the optional parts.
    return notNullChild(findChildByType(GoTypes.CASE));
  }
}
