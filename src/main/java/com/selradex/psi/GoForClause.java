package com.selradex.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "init; condition; post" of a for statement; each part may be missing.
 */
public interface GoForClause extends GoCompositeElement {
  @Nullable
  GoExpression getExpression();

  @NotNull
  List<GoStatement> getStatementList();

  @Nullable
  GoStatement getInitStatement();

  @Nullable
  GoStatement getPostStatement();
}
