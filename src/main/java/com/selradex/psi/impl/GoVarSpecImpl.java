/*
 * Represents a var spec in the syntax tree, built either from stub data or from a parsed node. The
 * declared type and the definitions are read with stub-child lookups. The initializer expressions
 * and the assignment token are read from the parsed children.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoType;
import com.selradex.psi.GoVarDefinition;
import com.selradex.psi.GoVarOrConstSpecImpl;
import com.selradex.psi.GoVarSpec;
import com.selradex.psi.GoVisitorBase;
import com.selradex.stubs.GoVarSpecStub;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.stubs.IStubElementType;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A var spec, {@code a, b T = x, y}; short declarations, range clauses and receive statements
 * build on it.
 */
public class GoVarSpecImpl extends GoVarOrConstSpecImpl<GoVarDefinition, GoVarSpecStub> implements GoVarSpec {
  /**
   * The stub constructor, used when the element is built from indexed stub data rather than from a
   * parsed tree.
   */
  public GoVarSpecImpl(@NotNull GoVarSpecStub stub, @NotNull IStubElementType nodeType) {
    super(stub, nodeType);
  }

  /**
   * The AST constructor, used when the file has been parsed.
   */
  public GoVarSpecImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull GoVisitorBase visitor) {
    visitor.visitVarSpec(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // A Go-specific visitor is dispatched to visitVarSpec, and any other visitor takes the generic
    // path of the base class.
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }

  @NotNull
  @Override
  public List<GoExpression> getExpressionList() {
    // The initializer values after =, such as x and y in var a, b T = x, y; empty when the spec
    // has no initializers.
    return GoParserPsiTreeUtil.getChildrenOfTypeAsList(this, GoExpression.class);
  }

  @Nullable
  @Override
  public GoType getType() {
    // Null when the type is omitted, as in var a = 1.
    return GoParserPsiTreeUtil.getStubChildOfType(this, GoType.class);
  }

  @NotNull
  public List<GoVarDefinition> getVarDefinitionList() {
    return GoParserPsiTreeUtil.getStubChildrenOfTypeAsList(this, GoVarDefinition.class);
  }

  @Nullable
  @Override
  public PsiElement getAssign() {
    // Null when there is no initializer, as in var a int.
    return findChildByType(GoTypes.ASSIGN);
  }

  @NotNull
  @Override
  public List<GoVarDefinition> getDefinitionList() {
    // Returns the same list as getVarDefinitionList, under the name that the GoVarSpec interface
    // declares.
    return getVarDefinitionList();
  }
}
