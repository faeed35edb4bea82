/*
 * Common PSI base for Go statements; the return, select, simple and switch statement elements
 * extend it, inherit its nullable child getters and override accept to reach their own visitor
 * callback.
 */
package com.selradex.psi.impl;

import com.selradex.psi.GoBlock;
import com.selradex.psi.GoConstDeclaration;
import com.selradex.psi.GoStatement;
import com.selradex.psi.GoTypeDeclaration;
import com.selradex.psi.GoVarDeclaration;
import com.selradex.psi.GoVisitorBase;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the statement elements: a statement may hold a const, var or type declaration.
 */
public class GoStatementImpl extends GoCompositeElementImpl implements GoStatement {
  public GoStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull GoVisitorBase visitor) {
    // Fallback callback: a statement kind with no override of its own is visited as a plain
    // statement.
    visitor.visitStatement(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }

  /**
   * Each of these four getters looks up a child of the named class and yields null when the
   * statement has none, for example getBlock on a return statement.
   */
  @Nullable
  public GoBlock getBlock() {
    return GoParserPsiTreeUtil.getChildOfType(this, GoBlock.class);
  }

  @Nullable
  public GoConstDeclaration getConstDeclaration() {
    return GoParserPsiTreeUtil.getChildOfType(this, GoConstDeclaration.class);
  }

  @Nullable
  public GoTypeDeclaration getTypeDeclaration() {
    return GoParserPsiTreeUtil.getChildOfType(this, GoTypeDeclaration.class);
  }

  @Nullable
  public GoVarDeclaration getVarDeclaration() {
    return GoParserPsiTreeUtil.getChildOfType(this, GoVarDeclaration.class);
  }
}
