package com.selradex.psi;

import org.jetbrains.annotations.Nullable;

/**
 * An expression, send, inc/dec, assignment or short variable declaration used as a statement.
 */
public interface GoSimpleStatement extends GoStatement {
  @Nullable
  GoExpression getExpression();

  @Nullable
  GoLeftHandExprList getLeftHandExprList();

  @Nullable
  GoShortVarDeclaration getShortVarDeclaration();

  @Nullable
  GoStatement getStatement();
}
