/*
 * PSI element for one clause of a type switch: either case with one or more types, or default,
 * followed by its statements. Each accessor reads the clause's direct children from the syntax
 * tree when it is called. Type and statement children come through GoParserPsiTreeUtil, and the
 * case, default and colon tokens are found by element type.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.GoStatement;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeCaseClause;
import com.selradex.psi.GoVisitorBase;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoTypeCaseClauseImpl extends GoCompositeElementImpl implements GoTypeCaseClause {
  public GoTypeCaseClauseImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull GoVisitorBase visitor) {
    visitor.visitTypeCaseClause(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // A visitor that is not a GoVisitorBase gets the generic PSI dispatch of the base class, so
    // non-Go visitors still reach this element.
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }

  @Nullable
  @Override
  public GoType getType() {
    // Gives only the first type child. A clause such as case int, string: has several, which
    // getTypeList returns in source order.
    return GoParserPsiTreeUtil.getChildOfType(this, GoType.class);
  }

  @NotNull
  @Override
  public List<GoType> getTypeList() {
    return GoParserPsiTreeUtil.getChildrenOfTypeAsList(this, GoType.class);
  }

  @NotNull
  @Override
  public List<GoStatement> getStatementList() {
    return GoParserPsiTreeUtil.getChildrenOfTypeAsList(this, GoStatement.class);
  }

  @Nullable
  @Override
  public PsiElement getCase() {
    return findChildByType(GoTypes.CASE);
  }

  @Nullable
  @Override
  public PsiElement getColon() {
    return findChildByType(GoTypes.COLON);
  }

  @Nullable
  @Override
  public PsiElement getDefault() {
    return findChildByType(GoTypes.DEFAULT);
  }
}
