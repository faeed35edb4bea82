package com.selradex.controlflow.instructions;

import com.selradex.psi.GoRecvStatement;
import com.intellij.codeInsight.controlflow.ControlFlowBuilder;

import org.jetbrains.annotations.NotNull;

/**
 * Instruction node for a receive statement of a select case.
 */
public class GoRecvStatementInstruction extends GoPsiInstruction<GoRecvStatement> {

  public GoRecvStatementInstruction(@NotNull ControlFlowBuilder builder, @NotNull GoRecvStatement element) {
    super(builder, element);
  }
}
