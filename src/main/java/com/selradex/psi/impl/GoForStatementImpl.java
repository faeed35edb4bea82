/*
 * For statement node: gives the for keyword, the body block, and the loop head in whichever form
 * it was written, a for clause, a range clause or a bare expression, each looked up by class among
 * its children and null when absent. Go visitors get visitForStatement; others go to the
 * superclass.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.GoBlock;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoForClause;
import com.selradex.psi.GoForStatement;
import com.selradex.psi.GoRangeClause;
import com.selradex.psi.GoVisitorBase;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoForStatementImpl extends GoStatementImpl implements GoForStatement {
  public GoForStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitorBase visitor) {
    visitor.visitForStatement(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }

  @Nullable
  @Override
  public GoBlock getBlock() {
    return GoParserPsiTreeUtil.getChildOfType(this, GoBlock.class);
  }

  @Nullable
  @Override
  public GoExpression getExpression() {
    // Set for a loop written as for cond {; the three-slot form keeps its condition inside the
    // GoForClause instead.
    return GoParserPsiTreeUtil.getChildOfType(this, GoExpression.class);
  }

  @Nullable
  @Override
  public GoForClause getForClause() {
    return GoParserPsiTreeUtil.getChildOfType(this, GoForClause.class);
  }

  @Nullable
  @Override
  public GoRangeClause getRangeClause() {
    return GoParserPsiTreeUtil.getChildOfType(this, GoRangeClause.class);
  }

  @NotNull
  @Override
  public PsiElement getFor() {
    // The for keyword is required, unlike the nullable parts above.
    return notNullChild(findChildByType(GoTypes.FOR));
  }
}
