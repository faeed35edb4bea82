package com.selradex.controlflow.instructions;

import com.selradex.psi.GoGotoStatement;
import com.intellij.codeInsight.controlflow.ControlFlowBuilder;

import org.jetbrains.annotations.NotNull;

/**
 * Instruction node for a goto statement; its only successor is the label it jumps to.
 */
public class GoGotoStatementInstruction extends GoPsiInstruction<GoGotoStatement> {

  public GoGotoStatementInstruction(@NotNull ControlFlowBuilder builder, @NotNull GoGotoStatement element) {
    super(builder, element);
  }
}
