/*
 * A control flow node standing for one send statement, keeping it as its typed element through
 * GoPsiInstruction and adding no behaviour of its own.
 */
package com.selradex.controlflow.instructions;

import com.selradex.psi.GoSendStatement;
import com.intellij.codeInsight.controlflow.ControlFlowBuilder;

import org.jetbrains.annotations.NotNull;

/**
 * Instruction node for a send statement.
 */
public class GoSendStatementInstruction extends GoPsiInstruction<GoSendStatement> {

  public GoSendStatementInstruction(@NotNull ControlFlowBuilder builder, @NotNull GoSendStatement element) {
    super(builder, element);
  }
}
