/*
 * Adds to a switch statement the optional init statement, the type switch guard and the type case
 * clauses.
 */
package com.selradex.psi;

import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "switch [init;] [x :=] y.(type) { case T: }".
 */
public interface GoTypeSwitchStatement extends GoSwitchStatement {
  @Nullable
  GoStatement getStatement();

  @NotNull
  List<GoTypeCaseClause> getTypeCaseClauseList();

  @NotNull
  GoTypeSwitchGuard getTypeSwitchGuard();

  /**
   * getSemicolon is the written token after the init statement; getSemicolonSynthetic covers a
   * semicolon that is not written in the source.
   */
  @Nullable
  PsiElement getSemicolon();

  @Nullable
  PsiElement getSemicolonSynthetic();
}
