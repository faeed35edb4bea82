package com.selradex.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * An element holding a list of statements: a block or a case clause.
 */
public interface GoStatementsHolder extends GoCompositeElement {
  @NotNull
  List<GoStatement> getStatementList();
}
