/*
 * Labeled statement node made of a label definition, a colon and an optional following statement,
 * each looked up among the node's children when requested. Visitor dispatch follows the same
 * double-dispatch pattern as the other Go nodes.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.GoLabelDefinition;
import com.selradex.psi.GoLabeledStatement;
import com.selradex.psi.GoStatement;
import com.selradex.psi.GoVisitorBase;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoLabeledStatementImpl extends GoStatementImpl implements GoLabeledStatement {
  public GoLabeledStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitorBase visitor) {
    visitor.visitLabeledStatement(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }

  @NotNull
  @Override
  public GoLabelDefinition getLabelDefinition() {
    // The label definition is a required child, so a missing one goes through notNullChild instead
    // of being returned as null.
    return notNullChild(GoParserPsiTreeUtil.getChildOfType(this, GoLabelDefinition.class));
  }

  @Nullable
  @Override
  public GoStatement getStatement() {
    // Nullable, unlike the label and the colon, so callers must handle a label with no statement
    // child after it.
    return GoParserPsiTreeUtil.getChildOfType(this, GoStatement.class);
  }

  @NotNull
  @Override
  public PsiElement getColon() {
    return notNullChild(findChildByType(GoTypes.COLON));
  }
}
