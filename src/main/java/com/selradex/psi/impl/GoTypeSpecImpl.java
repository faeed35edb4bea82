/*
 * Named, stub-backed PSI element for one type spec, such as List[T any] struct{...} or an alias A
 * = B. Most accessors delegate to a single GoSpecType child, which holds the name, the type
 * parameters, the assign token and the declared type. Declared methods and the full method set
 * come from GoPsiImplUtil. isTypeAlias answers from the stub when one exists and otherwise from
 * the tree.
 */
package com.selradex.psi.impl;

import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoNamedSignatureOwner;
import com.selradex.psi.GoSpecType;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeParameters;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.GoVisitorBase;
import com.selradex.stubs.GoTypeSpecStub;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.ResolveState;
import com.intellij.psi.stubs.IStubElementType;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoTypeSpecImpl extends GoNamedElementImpl<GoTypeSpecStub> implements GoTypeSpec {
  public GoTypeSpecImpl(@NotNull GoTypeSpecStub stub, @NotNull IStubElementType type) {
    super(stub, type);
  }

  public GoTypeSpecImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull GoVisitorBase visitor) {
    visitor.visitTypeSpec(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }

  @NotNull
  @Override
  public GoSpecType getSpecType() {
    // Found as a stub child, so the spec type can be reached without the AST. GoTypeUtil calls
    // getSpecType().getType() and getTypeParameters() on the result with no null check.
    return notNullChild(GoParserPsiTreeUtil.getStubChildOfType(this, GoSpecType.class));
  }

  @Nullable
  @Override
  public GoTypeParameters getTypeParameters() {
    // Null for a non-generic spec such as type A int.
    return getSpecType().getTypeParameters();
  }

  @Nullable
  @Override
  public PsiElement getIdentifier() {
    // The name is parsed into the spec type, together with the type parameters and the type.
    return getSpecType().getIdentifier();
  }

  @Nullable
  @Override
  public PsiElement getAssign() {
    // Non-null only for an alias spec such as type A = B, where the = token is present.
    return getSpecType().getAssign();
  }

  @Nullable
  @Override
  public GoType getGoTypeInner(@Nullable ResolveState context) {
    return GoPsiImplUtil.getGoTypeInner(this, context);
  }

  @NotNull
  @Override
  public List<GoMethodDeclaration> getMethods() {
    // The declared methods whose receiver is this type. GoTypeUtil.selectMethods reads them to
    // build method sets and marks those with pointer receivers.
    return GoPsiImplUtil.getMethods(this);
  }

  @NotNull
  @Override
  public List<GoNamedSignatureOwner> getAllMethods() {
    return GoPsiImplUtil.getAllMethods(this);
  }

  @Override
  public boolean shouldGoDeeper() {
    return false;
  }

  @Override
  public boolean isTypeAlias() {
    // For an element built from a stub, the alias flag stored in the stub answers, so the AST need
    // not be loaded.
    GoTypeSpecStub stub = getStub();
    // Without a stub the = token decides: type A = B is an alias, and type A B declares a new
    // type.
    return stub != null ? stub.isAlias() : getSpecType().getAssign() != null;
  }
}
