/*
 * PSI node for the go version directive of a go.mod file. It can be built either from a stub or
 * from an AST node. Vgo visitors are dispatched to their go-version callback, and the version
 * string is computed by VgoPsiImplUtil.
 */
package com.selradex.vgo.mod.psi.impl;

import com.selradex.vgo.mod.psi.VgoGoVersionDirective;
import com.selradex.vgo.mod.psi.VgoTypes;
import com.selradex.vgo.mod.psi.VgoVisitor;
import com.selradex.vgo.mod.psi.stub.VgoGoVersionDirectiveStub;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.stubs.IStubElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VgoGoVersionDirectiveImpl extends VgoStubbedElementImpl<VgoGoVersionDirectiveStub> implements VgoGoVersionDirective {
  /**
   * Stub-based constructor, used when the element is created from the stub tree rather than from a
   * parsed AST.
   */
  public VgoGoVersionDirectiveImpl(@NotNull VgoGoVersionDirectiveStub stub, @NotNull IStubElementType<?, ?> nodeType) {
    super(stub, nodeType);
  }

  public VgoGoVersionDirectiveImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull VgoVisitor visitor) {
    visitor.visitGoVersionDirective(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof VgoVisitor) accept((VgoVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @Nullable
  public PsiElement getGoVersion() {
    // The version token is optional, so this getter can return null; only the go keyword is
    // required.
    return findChildByType(VgoTypes.GO_VERSION);
  }

  @Override
  @NotNull
  public PsiElement getGo() {
    return notNullChild(findChildByType(VgoTypes.GO));
  }

  @Override
  @Nullable
  public String getVersion() {
    return VgoPsiImplUtil.getVersion(this);
  }

}
