/*
 * Lazy block narrowed to a concrete, non-null statement list that takes part in name resolution
 * through processDeclarations.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GoBlock extends GoLazyBlock {

  @Override
  @NotNull
  List<GoStatement> getStatementList();

  /**
   * Feeds this block's declarations to the processor; lastParent is the child the upward walk came
   * from, or null when the walk starts here.
   */
  @Override
  boolean processDeclarations(@NotNull PsiScopeProcessor processor, @NotNull ResolveState state, @Nullable PsiElement lastParent, @NotNull PsiElement place);
}
