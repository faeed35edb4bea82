package com.selradex.controlflow.instructions;

import com.selradex.psi.GoReturnStatement;
import com.intellij.codeInsight.controlflow.ControlFlowBuilder;

import org.jetbrains.annotations.NotNull;

/**
 * Instruction node for a return statement; the flow after it is cut.
 */
public class GoReturnStatementInstruction extends GoPsiInstruction<GoReturnStatement> {

  public GoReturnStatementInstruction(@NotNull ControlFlowBuilder builder, @NotNull GoReturnStatement element) {
    super(builder, element);
  }
}
