/*
 * Describes one clause of a type switch; the overridden members narrow what GoCaseClause declares,
 * and getType and getTypeList give the listed types.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "case T1, T2:" or "default:" of a type switch.
 */
public interface GoTypeCaseClause extends GoCaseClause {
  @Nullable
  GoType getType();

  @NotNull
  List<GoType> getTypeList();

  @Override
  @NotNull
  List<GoStatement> getStatementList();

  @Nullable
  PsiElement getCase();

  @Override
  @Nullable
  PsiElement getColon();

  /**
   * Non-null for a default: clause, where getCase is null.
   */
  @Override
  @Nullable
  PsiElement getDefault();
}
