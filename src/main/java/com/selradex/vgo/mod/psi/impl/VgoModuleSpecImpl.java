/*
 * PSI element for a module spec, wrapped directly around its AST node with no stub. Its
 * identifier, version and references are all computed by VgoPsiImplUtil, so this class only routes
 * calls there and dispatches visitors.
 */
package com.selradex.vgo.mod.psi.impl;

import com.selradex.vgo.mod.psi.VgoModuleSpec;
import com.selradex.vgo.mod.psi.VgoVisitor;
import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VgoModuleSpecImpl extends ASTWrapperPsiElement implements VgoModuleSpec {
  public VgoModuleSpecImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull VgoVisitor visitor) {
    visitor.visitModuleSpec(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Visitors that are not VgoVisitor fall back to the generic PSI visit.
    if (visitor instanceof VgoVisitor) accept((VgoVisitor)visitor);
    else super.accept(visitor);
  }

  @NotNull
  @Override
  public PsiElement getIdentifier() {
    // Declared non-null, unlike the module version, which callers must null-check.
    return VgoPsiImplUtil.getIdentifier(this);
  }

  @Override
  public @Nullable PsiElement getModuleVersion() {
    return VgoPsiImplUtil.getModuleVersion(this);
  }

  @NotNull
  @Override
  public FileReference @NotNull [] getReferences() {
    // Narrowed to a FileReference array, so callers get file references without casting.
    return VgoPsiImplUtil.getReferences(this);
  }
}
