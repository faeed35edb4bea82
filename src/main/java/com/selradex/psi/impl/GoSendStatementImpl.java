/*
 * PSI element for a send statement. It exposes the arrow token and the statement's child
 * expressions, reading the first expression as the channel and the second, when present, as the
 * value sent.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoSendStatement;
import com.selradex.psi.GoVisitorBase;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoSendStatementImpl extends GoStatementImpl implements GoSendStatement {
  public GoSendStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitorBase visitor) {
    visitor.visitSendStatement(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Go-specific visitors get visitSendStatement; any other PsiElementVisitor falls back to the
    // superclass handling.
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }


  @Override
  @NotNull
  public List<GoExpression> getExpressionList() {
    List<GoExpression> list = GoParserPsiTreeUtil.getChildrenOfTypeAsList(this, GoExpression.class);
    return list;
  }

  @Override
  @NotNull
  public PsiElement getArrow() {
    PsiElement element = notNullChild(findChildByType(GoTypes.ARROW));
    return element;
  }

  @NotNull
  @Override
  public GoExpression getChannelExpression() {
    // Assumes at least one expression child; with an empty list, get(0) throws rather than
    // returning null.
    GoExpression firstExpr = getExpressionList().get(0);
    return firstExpr;
  }

  @Nullable
  @Override
  public GoExpression getSendExpression() {
    List<GoExpression> list = getExpressionList();
    // If only one expression was parsed, this returns null instead of failing.
    return list.size() < 2 ? null : list.get(1);
  }
}
