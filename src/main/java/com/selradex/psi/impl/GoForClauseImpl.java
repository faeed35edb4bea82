/*
 * Three-slot for clause node: init statement, condition expression and post statement, separated
 * by semicolon tokens. getStatementList returns every statement child, so getInitStatement and
 * getPostStatement walk the children in order, counting SEMICOLON and SEMICOLON_SYNTHETIC tokens
 * to tell which slot a statement is in. Go visitors get visitForClause; others go to the
 * superclass.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoForClause;
import com.selradex.psi.GoStatement;
import com.selradex.psi.GoVisitorBase;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoForClauseImpl extends GoCompositeElementImpl implements GoForClause {
  public GoForClauseImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull GoVisitorBase visitor) {
    visitor.visitForClause(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }

  @Nullable
  @Override
  public GoExpression getExpression() {
    // The first expression child; the statement walks below only return GoStatement children.
    return GoParserPsiTreeUtil.getChildOfType(this, GoExpression.class);
  }

  @NotNull
  @Override
  public List<GoStatement> getStatementList() {
    return GoParserPsiTreeUtil.getChildrenOfTypeAsList(this, GoStatement.class);
  }

  @Nullable
  @Override
  public GoStatement getInitStatement() {
    // Children: [init] ";" [condition] ";" [post].
    int semicolons = 0;
    // For for i := 0; i < n; i++ the statement i := 0 is met before any semicolon and returned;
    // for for ; i < n; i++ the first semicolon comes first, so no init is found and null is
    // returned.
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      IElementType type = child.getNode().getElementType();
      if (type == GoTypes.SEMICOLON || type == GoTypes.SEMICOLON_SYNTHETIC) semicolons++;
      else if (child instanceof GoStatement && semicolons == 0) return (GoStatement)child;
    }
    return null;
  }

  @Nullable
  @Override
  public GoStatement getPostStatement() {
    // Children: [init] ";" [condition] ";" [post].
    int semicolons = 0;
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      IElementType type = child.getNode().getElementType();
      // For for i := 0; i < n; i++ the statement i++ follows two semicolons and is returned; for
      // for i := 0; i < n; nothing follows the second, giving null; statements in earlier slots
      // are skipped.
      if (type == GoTypes.SEMICOLON || type == GoTypes.SEMICOLON_SYNTHETIC) semicolons++;
      else if (child instanceof GoStatement && semicolons == 2) return (GoStatement)child;
    }
    return null;
  }
}
