package com.selradex.psi;

import com.intellij.psi.PsiElement;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A braced statement list whose inner tree may be built only when it is first needed.
 */
public interface GoLazyBlock extends GoStatementsHolder {
  @NotNull
  List<GoStatement> getStatementList();

  @NotNull
  PsiElement getLbrace();

  @Nullable
  PsiElement getRbrace();

  /**
   * Names declared directly in this block (not in nested blocks).
   */
  @NotNull
  Set<String> getNamedElements();
}
