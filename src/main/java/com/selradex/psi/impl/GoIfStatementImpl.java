/*
 * PSI node for a Go if statement, built over an AST node and exposing its parts to the IDE.
 * Visitors reach it through accept, which routes Go-aware visitors to visitIfStatement and all
 * others to the base class. The child getters look up this node's children by PSI class or token
 * type and return null when none is found, except getIf, whose keyword is required. The init
 * statement and condition are worked out by GoPsiImplUtil rather than by the plain child getters.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.GoElseStatement;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoIfStatement;
import com.selradex.psi.GoStatement;
import com.selradex.psi.GoVisitorBase;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoIfStatementImpl extends GoStatementImpl implements GoIfStatement {
  public GoIfStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitorBase visitor) {
    visitor.visitIfStatement(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Visitors that are not GoVisitorBase still get the generic PSI traversal through super, so
    // Go-specific visits never replace it for other visitors.
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }

  @Override
  @Nullable
  public GoElseStatement getElseStatement() {
    return GoParserPsiTreeUtil.getChildOfType(this, GoElseStatement.class);
  }

  @Override
  @Nullable
  public GoExpression getExpression() {
    return GoParserPsiTreeUtil.getChildOfType(this, GoExpression.class);
  }

  @Override
  @Nullable
  public GoStatement getStatement() {
    return GoParserPsiTreeUtil.getChildOfType(this, GoStatement.class);
  }

  @Override
  @Nullable
  public PsiElement getSemicolon() {
    return findChildByType(GoTypes.SEMICOLON);
  }

  @Override
  @Nullable
  public PsiElement getSemicolonSynthetic() {
    return findChildByType(GoTypes.SEMICOLON_SYNTHETIC);
  }

  @Override
  @NotNull
  public PsiElement getIf() {
    PsiElement element = notNullChild(findChildByType(GoTypes.IF));
    return element;
  }

  @Override
  @Nullable
  public GoStatement getInitStatement() {
    return GoPsiImplUtil.getInitStatement(this);
  }

  @Override
  @Nullable
  public GoExpression getCondition() {
    return GoPsiImplUtil.getCondition(this);
  }
}
