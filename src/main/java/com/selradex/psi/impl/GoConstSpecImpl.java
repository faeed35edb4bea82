/*
 * Provides the tree element for a constant spec, which can be built either from a stub with its
 * element type or from a parsed AST node. The constant definitions and the type are looked up
 * through the stub helpers of GoParserPsiTreeUtil. The value expressions and the assign token are
 * read from the child nodes. Visitors of the GoVisitorBase family are routed to visitConstSpec,
 * and any other visitor falls back to the inherited accept.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.GoConstDefinition;
import com.selradex.psi.GoConstSpec;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoType;
import com.selradex.psi.GoVarOrConstSpecImpl;
import com.selradex.psi.GoVisitorBase;
import com.selradex.stubs.GoConstSpecStub;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.stubs.IStubElementType;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoConstSpecImpl extends GoVarOrConstSpecImpl<GoConstDefinition, GoConstSpecStub> implements GoConstSpec {
  public GoConstSpecImpl(@NotNull GoConstSpecStub stub, @NotNull IStubElementType type) {
    super(stub, type);
  }

  public GoConstSpecImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull GoVisitorBase visitor) {
    visitor.visitConstSpec(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Uses the typed overload only for GoVisitorBase visitors, so a plain PsiElementVisitor still
    // gets the superclass handling.
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }

  @Override
  @NotNull
  public List<GoConstDefinition> getConstDefinitionList() {
    return GoParserPsiTreeUtil.getStubChildrenOfTypeAsList(this, GoConstDefinition.class);
  }

  @Override
  @NotNull
  public List<GoExpression> getExpressionList() {
    return GoParserPsiTreeUtil.getChildrenOfTypeAsList(this, GoExpression.class);
  }

  @Override
  @Nullable
  public GoType getType() {
    // Returns null when no GoType child is found, as in a spec written without a type.
    return GoParserPsiTreeUtil.getStubChildOfType(this, GoType.class);
  }

  @Override
  @Nullable
  public PsiElement getAssign() {
    return findChildByType(GoTypes.ASSIGN);
  }

  @NotNull
  @Override
  public List<GoConstDefinition> getDefinitionList() {
    // Delegates to GoPsiImplUtil instead of reading children here, yet yields the same element
    // type as getConstDefinitionList.
    return GoPsiImplUtil.getDefinitionList(this);
  }
}
