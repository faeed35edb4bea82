/*
 * Represents a Go method declaration, a func with a receiver, built either from a stub or from a
 * parse-tree node. The name comes from GoNamedElementImpl. The receiver and signature are read as
 * stub children, and the body and tokens are read from the tree. Signature instantiation, the
 * receiver type and the receiver's type spec are computed in GoPsiImplUtil. Both accept methods
 * dispatch to visitMethodDeclaration when given a Go visitor.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.GoBlock;
import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoReceiver;
import com.selradex.psi.GoSignature;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.GoVisitorBase;
import com.selradex.stubs.GoMethodDeclarationStub;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.stubs.IStubElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoMethodDeclarationImpl extends GoNamedElementImpl<GoMethodDeclarationStub> implements GoMethodDeclaration {
  public GoMethodDeclarationImpl(@NotNull GoMethodDeclarationStub stub, @NotNull IStubElementType type) {
    super(stub, type);
  }

  public GoMethodDeclarationImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull GoVisitorBase visitor) {
    visitor.visitMethodDeclaration(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Only a GoVisitorBase has visitMethodDeclaration; any other visitor gets the generic PSI
    // dispatch of the superclass.
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }

  @Nullable
  @Override
  public GoSignature getSignature(@Nullable PsiElement context) {
    // When the context is a call of a generic method, the signature is instantiated with that
    // call's type arguments; for any other context it is the declared signature.
    return GoPsiImplUtil.getSignature(this, context);
  }

  @Nullable
  @Override
  public GoBlock getBlock() {
    // Null when the declaration has no body.
    return GoParserPsiTreeUtil.getChildOfType(this, GoBlock.class);
  }

  @Nullable
  @Override
  public GoReceiver getReceiver() {
    return GoParserPsiTreeUtil.getStubChildOfType(this, GoReceiver.class);
  }

  @Nullable
  @Override
  public GoSignature getSignature() {
    return GoParserPsiTreeUtil.getStubChildOfType(this, GoSignature.class);
  }

  @NotNull
  @Override
  public PsiElement getFunc() {
    return notNullChild(findChildByType(GoTypes.FUNC));
  }

  @Nullable
  @Override
  public PsiElement getIdentifier() {
    return findChildByType(GoTypes.IDENTIFIER);
  }

  @Nullable
  @Override
  public GoType getReceiverType() {
    // The type written in the receiver, such as *T for (r *T); null when the receiver is missing.
    return GoPsiImplUtil.getReceiverType(this);
  }

  @Nullable
  @Override
  public GoTypeSpec resolveTypeSpec() {
    // Seen through parentheses and one pointer, so (r *T) and (r (T)) both give the spec of T;
    // null when the name resolves to anything other than a type spec.
    return GoPsiImplUtil.resolveTypeSpec(this);
  }
}
