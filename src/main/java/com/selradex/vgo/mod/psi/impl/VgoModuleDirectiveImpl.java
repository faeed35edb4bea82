/*
 * PSI element for a module directive, built either from a stub or from an AST node. It exposes the
 * required module keyword and an optional identifier. Name lookup, rename, name identifier and
 * text offset all delegate to VgoPsiImplUtil, so naming behaviour is changed there rather than
 * here. A VgoVisitor gets a dedicated callback.
 */
package com.selradex.vgo.mod.psi.impl;

import com.selradex.vgo.mod.psi.VgoModuleDirective;
import com.selradex.vgo.mod.psi.VgoTypes;
import com.selradex.vgo.mod.psi.VgoVisitor;
import com.selradex.vgo.mod.psi.stub.VgoModuleDirectiveStub;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.stubs.IStubElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VgoModuleDirectiveImpl extends VgoStubbedElementImpl<VgoModuleDirectiveStub> implements VgoModuleDirective {
  /**
   * Stub-backed constructor, used when the element is built from stored stub data rather than a
   * parsed tree.
   */
  public VgoModuleDirectiveImpl(@NotNull VgoModuleDirectiveStub stub, @NotNull IStubElementType<?, ?> nodeType) {
    super(stub, nodeType);
  }

  /**
   * AST-backed constructor, used once the file's tree has been parsed.
   */
  public VgoModuleDirectiveImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull VgoVisitor visitor) {
    visitor.visitModuleDirective(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Visitors that are not VgoVisitor fall back to the generic PSI visit, so they still reach
    // this element.
    if (visitor instanceof VgoVisitor) accept((VgoVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  public @Nullable PsiElement getIdentifier() {
    // Null when the directive has no identifier token as a child.
    return findChildByType(VgoTypes.IDENTIFIER);
  }

  @NotNull
  @Override
  public PsiElement getModule() {
    // Declared non-null: the keyword lookup is passed through notNullChild instead of being
    // returned as found.
    return notNullChild(findChildByType(VgoTypes.MODULE));
  }

  @Override
  public @Nullable String getName() {
    return VgoPsiImplUtil.getName(this);
  }

  @Override
  public @Nullable PsiNamedElement setName(@NotNull String name) {
    return VgoPsiImplUtil.setName(this, name);
  }

  @Override
  public @Nullable PsiElement getNameIdentifier() {
    return VgoPsiImplUtil.getNameIdentifier(this);
  }

  @Override
  public int getTextOffset() {
    // Overridden so the element's text offset comes from VgoPsiImplUtil, which can differ from the
    // start of the directive.
    return VgoPsiImplUtil.getTextOffset(this);
  }
}
