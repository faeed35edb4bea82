package com.selradex.controlflow.instructions;

import com.selradex.psi.GoFallthroughStatement;
import com.intellij.codeInsight.controlflow.ControlFlowBuilder;

import org.jetbrains.annotations.NotNull;

/**
 * Instruction node for a fallthrough statement; its successor is the next case body.
 */
public class GoFallthroughStatementInstruction extends GoPsiInstruction<GoFallthroughStatement> {

  public GoFallthroughStatementInstruction(@NotNull ControlFlowBuilder builder, @NotNull GoFallthroughStatement element) {
    super(builder, element);
  }
}
