/*
 * Bracketed version range: a required opening bracket, an optional closing bracket, and its
 * version tokens as a non-null list.
 */
package com.selradex.vgo.mod.psi;

import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface VgoVersionRange extends PsiElement {

  @NotNull
  PsiElement getLbrack();

  @Nullable
  PsiElement getRbrack();

  @NotNull
  List<PsiElement> getVersions();
}
