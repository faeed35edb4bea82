/*
 * Control flow instruction for any Go expression, with no state beyond what its generic superclass
 * keeps for that expression.
 */
package com.selradex.controlflow.instructions;

import com.selradex.psi.GoExpression;
import com.intellij.codeInsight.controlflow.ControlFlowBuilder;

import org.jetbrains.annotations.NotNull;

public class GoExpressionInstruction extends GoPsiInstruction<GoExpression> {

  public GoExpressionInstruction(@NotNull ControlFlowBuilder builder, @NotNull GoExpression element) {
    super(builder, element);
  }
}
