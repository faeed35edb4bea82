/*
 * One import spec, backed by a GoImportSpecStub: the string literal holding the path is required,
 * while the dot, identifier, alias and local package name may be null. The boolean queries
 * isForSideEffects, isDot and isCImport classify the spec, and resolve maps it under a
 * ResolveState to a collection of GoPackage results, so one spec may yield several packages.
 */
package com.selradex.psi;

import com.selradex.psi.impl.GoPackage;
import com.selradex.stubs.GoImportSpecStub;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.StubBasedPsiElement;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One import: an optional alias ("_", "." or a name) and the quoted path.
 */
public interface GoImportSpec extends GoNamedElement, StubBasedPsiElement<GoImportSpecStub> {
  @NotNull
  Collection<GoPackage> resolve(@NotNull ResolveState state);

  @NotNull
  GoStringLiteral getStringLiteral();

  @Nullable
  PsiElement getDot();

  @Override
  @Nullable
  PsiElement getIdentifier();

  @Nullable
  String getAlias();

  @Nullable
  String getLocalPackageName();

  @Override
  boolean shouldGoDeeper();

  boolean isForSideEffects();

  boolean isDot();

  @NotNull
  String getPath();

  @Override
  @Nullable
  String getName();

  boolean isCImport();
}
