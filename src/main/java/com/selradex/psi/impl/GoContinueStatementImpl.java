/*
 * Provides the tree element for a continue statement, built from an AST node, with a required
 * continue keyword and an optional label reference. GoVisitorBase visitors reach
 * visitContinueStatement, and any other visitor takes the inherited accept path.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.GoContinueStatement;
import com.selradex.psi.GoLabelRef;
import com.selradex.psi.GoVisitorBase;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoContinueStatementImpl extends GoStatementImpl implements GoContinueStatement {
  public GoContinueStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitorBase visitor) {
    visitor.visitContinueStatement(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }

  @Override
  @Nullable
  public GoLabelRef getLabelRef() {
    // Null for a bare continue that names no label.
    return GoParserPsiTreeUtil.getChildOfType(this, GoLabelRef.class);
  }

  @Override
  @NotNull
  public PsiElement getContinue() {
    // The keyword token is required, so its lookup passes through notNullChild to match the
    // @NotNull contract.
    return notNullChild(findChildByType(GoTypes.CONTINUE));
  }

}
