/*
 * PSI node for a Go `goto` statement: the keyword token plus an optional label reference taken
 * from its children. The two accept overloads route Go-aware visitors to visitGotoStatement and
 * leave all other visitors to the superclass.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.GoGotoStatement;
import com.selradex.psi.GoLabelRef;
import com.selradex.psi.GoVisitorBase;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoGotoStatementImpl extends GoStatementImpl implements GoGotoStatement {
  public GoGotoStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitorBase visitor) {
    visitor.visitGotoStatement(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // A plain PsiElementVisitor has no visitGotoStatement, so it goes to the superclass instead.
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }

  @Nullable
  @Override
  public GoLabelRef getLabelRef() {
    // Null when no label reference child is present, for example in unfinished code that has only
    // the keyword.
    return GoParserPsiTreeUtil.getChildOfType(this, GoLabelRef.class);
  }

  @NotNull
  @Override
  public PsiElement getGoto() {
    return notNullChild(findChildByType(GoTypes.GOTO));
  }
}
