/*
 * PSI node for a Go interface type, holding method specs and constraint elements between braces
 * after the `interface` keyword. Both lists are read through the stub tree, so they work whether
 * the node was built from a stub or from the syntax tree. Declared methods, embedded base type
 * references and the full method set are computed by GoPsiImplUtil.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.GoConstraintElem;
import com.selradex.psi.GoInterfaceType;
import com.selradex.psi.GoMethodSpec;
import com.selradex.psi.GoTypeReferenceExpression;
import com.selradex.psi.GoVisitorBase;
import com.selradex.stubs.GoTypeStub;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.stubs.IStubElementType;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoInterfaceTypeImpl extends GoTypeImpl implements GoInterfaceType {
  /**
   * Stub-backed constructor, used when the node is rebuilt from an index instead of parsed text.
   */
  public GoInterfaceTypeImpl(@NotNull GoTypeStub stub, @NotNull IStubElementType type) {
    super(stub, type);
  }

  public GoInterfaceTypeImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull GoVisitorBase visitor) {
    visitor.visitInterfaceType(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }

  @NotNull
  @Override
  public List<GoMethodSpec> getMethodSpecList() {
    // Stub-aware lookup, so the specs are available without loading the full syntax tree.
    return GoParserPsiTreeUtil.getStubChildrenOfTypeAsList(this, GoMethodSpec.class);
  }

  @NotNull
  @Override
  public List<GoConstraintElem> getConstraintElemList() {
    // Constraint elements are the type terms of a generic constraint, as in `interface{ ~int |
    // string }`; the list is empty in a plain method interface.
    return GoParserPsiTreeUtil.getStubChildrenOfTypeAsList(this, GoConstraintElem.class);
  }

  @NotNull
  @Override
  public PsiElement getLbrace() {
    return notNullChild(findChildByType(GoTypes.LBRACE));
  }

  @Nullable
  @Override
  public PsiElement getRbrace() {
    // Null while the closing brace is still missing in unfinished code.
    return findChildByType(GoTypes.RBRACE);
  }

  @NotNull
  @Override
  public PsiElement getInterface() {
    return notNullChild(findChildByType(GoTypes.INTERFACE));
  }

  @NotNull
  @Override
  public List<GoMethodSpec> getMethods() {
    return GoPsiImplUtil.getMethods(this);
  }

  @NotNull
  @Override
  public List<GoTypeReferenceExpression> getBaseTypesReferences() {
    return GoPsiImplUtil.getBaseTypesReferences(this);
  }

  @NotNull
  @Override
  public List<GoMethodSpec> getAllMethods() {
    // Delegates like getMethods and getBaseTypesReferences, so this class holds no method-set
    // logic of its own.
    return GoPsiImplUtil.getAllMethods(this);
  }
}
