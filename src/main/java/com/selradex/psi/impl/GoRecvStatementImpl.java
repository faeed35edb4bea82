/*
 * Go receive statement node, which declares variables like a var spec and so extends
 * GoVarSpecImpl. Visitors go to visitRecvStatement. GoPsiImplUtil supplies the received expression
 * and both sides of the assignment, and the assignment token is looked up among the direct
 * children.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoRecvStatement;
import com.selradex.psi.GoVisitorBase;
import com.selradex.stubs.GoVarSpecStub;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.stubs.IStubElementType;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoRecvStatementImpl extends GoVarSpecImpl implements GoRecvStatement {
  public GoRecvStatementImpl(@NotNull GoVarSpecStub stub, @NotNull IStubElementType type) {
    super(stub, type);
  }

  public GoRecvStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitorBase visitor) {
    visitor.visitRecvStatement(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Routing any other visitor to the superclass keeps generic PSI traversal working.
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }

  @Nullable
  @Override
  public GoExpression getRecvExpression() {
    return GoPsiImplUtil.getRecvExpression(this);
  }

  @NotNull
  @Override
  public List<GoExpression> getLeftExpressionsList() {
    return GoPsiImplUtil.getLeftExpressionsList(this);
  }

  @NotNull
  @Override
  public List<GoExpression> getRightExpressionsList() {
    return GoPsiImplUtil.getRightExpressionsList(this);
  }

  @Nullable
  @Override
  public PsiElement getVarAssign() {
    // Null when there is no such token, since the assignment part of a receive is optional in Go.
    return findChildByType(GoTypes.VAR_ASSIGN);
  }
}
