package com.selradex.controlflow.instructions;

import com.selradex.psi.GoRangeClause;
import com.intellij.codeInsight.controlflow.ControlFlowBuilder;

import org.jetbrains.annotations.NotNull;

/**
 * Instruction node for the range clause of a for loop, taken on each iteration.
 */
public class GoRangeClauseInstruction extends GoPsiInstruction<GoRangeClause> {

  public GoRangeClauseInstruction(@NotNull ControlFlowBuilder builder, @NotNull GoRangeClause element) {
    super(builder, element);
  }
}
