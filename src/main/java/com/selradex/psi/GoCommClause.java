/*
 * Case clause narrowed to a communication clause that adds an optional comm case; the colon and
 * default keyword may also be absent.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GoCommClause extends GoCaseClause {
  @Nullable
  GoCommCase getCommCase();

  @Override
  @NotNull
  List<GoStatement> getStatementList();

  @Override
  @Nullable
  PsiElement getColon();

  @Override
  @Nullable
  PsiElement getDefault();
}
