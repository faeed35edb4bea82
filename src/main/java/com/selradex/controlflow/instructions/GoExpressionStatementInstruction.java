/*
 * Subtype of the expression instruction for expressions used as statements; an instanceof check
 * tells the two kinds apart.
 */
package com.selradex.controlflow.instructions;

import com.selradex.psi.GoExpression;
import com.intellij.codeInsight.controlflow.ControlFlowBuilder;

import org.jetbrains.annotations.NotNull;

public class GoExpressionStatementInstruction extends GoExpressionInstruction {

  public GoExpressionStatementInstruction(@NotNull ControlFlowBuilder builder, @NotNull GoExpression element) {
    super(builder, element);
  }
}
