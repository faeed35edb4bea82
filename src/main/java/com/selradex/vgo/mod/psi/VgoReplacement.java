/*
 * One replace entry: a required source spec, plus an optional arrow operator and an optional
 * target spec, with all specs also available as a list.
 */
package com.selradex.vgo.mod.psi;

import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface VgoReplacement extends PsiElement {

  @NotNull
  List<VgoModuleSpec> getModuleSpecList();

  @Nullable
  PsiElement getReplaceOperator();

  @NotNull
  VgoModuleSpec getSource();

  @Nullable
  VgoModuleSpec getTarget();
}
