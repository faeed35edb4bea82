/*
 * PSI node for one import spec: the string path plus an optional alias identifier or dot. It can
 * be built from a stub or from the syntax tree. Resolving to packages, reading the alias and path,
 * and the dot and side-effect checks are handled by GoPsiImplUtil. References come from the
 * registered providers when they give any, and otherwise from a GoImportReferenceSet built over
 * the path.
 */
package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.psi.GoImportSpec;
import com.selradex.psi.GoStringLiteral;
import com.selradex.psi.GoVisitorBase;
import com.selradex.psi.impl.imports.GoImportReferenceSet;
import com.selradex.stubs.GoImportSpecStub;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceRegistrar;
import com.intellij.psi.ResolveState;
import com.intellij.psi.stubs.IStubElementType;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoImportSpecImpl extends GoNamedElementImpl<GoImportSpecStub> implements GoImportSpec {
  public GoImportSpecImpl(@NotNull GoImportSpecStub stub, @NotNull IStubElementType type) {
    super(stub, type);
  }

  public GoImportSpecImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull GoVisitorBase visitor) {
    visitor.visitImportSpec(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof GoVisitorBase) accept((GoVisitorBase)visitor);
    else super.accept(visitor);
  }

  @NotNull
  @Override
  public Collection<GoPackage> resolve(@NotNull ResolveState state) {
    // Returns a collection, since one import path can resolve to several packages.
    return GoPsiImplUtil.resolve(this, state);
  }

  /**
   * The import path's references, one a path element. The registered providers' references (module
   * names) wrap these one for one, so when they give any they stand in for them.
   */
  @Override
  public PsiReference @NotNull [] getReferences() {
    PsiReference[] contributed = PsiReferenceRegistrar.getReferencesFromProviders(this);
    return contributed.length > 0 ? contributed : new GoImportReferenceSet(this).getAllReferences();
  }

  @NotNull
  @Override
  public GoStringLiteral getStringLiteral() {
    return notNullChild(GoParserPsiTreeUtil.getChildOfType(this, GoStringLiteral.class));
  }

  @Nullable
  @Override
  public PsiElement getDot() {
    return findChildByType(GoTypes.DOT);
  }

  @Nullable
  @Override
  public PsiElement getIdentifier() {
    return findChildByType(GoTypes.IDENTIFIER);
  }

  /** A spec without an alias gets one, written with a space before its path. */
  @NotNull
  @Override
  public PsiElement setName(@NotNull String newName) {
    // An existing alias identifier is simply renamed by the superclass.
    if (getIdentifier() != null) return super.setName(newName);
    // Builds a throwaway spec with the same path and the new name in the context of this file,
    // only to copy its leading tokens.
    GoImportSpec named = GoElementFactory.createImportSpec(getContainingFile(), getPath(), newName);
    // Copies from the template's first child up to the node just before its string literal, which
    // is the alias and its space, into this spec ahead of its own literal. For example, `"fmt"`
    // renamed to `f` gives template `f "fmt"`, whose `f ` is inserted, yielding `f "fmt"`.
    addRangeBefore(named.getFirstChild(), named.getStringLiteral().getPrevSibling(), getStringLiteral());
    return this;
  }

  @Nullable
  @Override
  public String getAlias() {
    return GoPsiImplUtil.getAlias(this);
  }

  @Nullable
  @Override
  public String getLocalPackageName() {
    return GoPsiImplUtil.getLocalPackageName(this);
  }

  @Override
  public boolean shouldGoDeeper() {
    return false;
  }

  @Override
  public boolean isForSideEffects() {
    return GoPsiImplUtil.isForSideEffects(this);
  }

  @Override
  public boolean isDot() {
    return GoPsiImplUtil.isDot(this);
  }

  @NotNull
  @Override
  public String getPath() {
    return GoPsiImplUtil.getPath(this);
  }

  @Nullable
  @Override
  public String getName() {
    return GoPsiImplUtil.getName(this);
  }

  @Override
  public boolean isCImport() {
    return GoPsiImplUtil.isCImport(this);
  }
}
