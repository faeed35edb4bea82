/*
 * A control flow node standing for one increment or decrement statement, keeping it as its typed
 * element through GoPsiInstruction and adding no other behaviour.
 */
package com.selradex.controlflow.instructions;

import com.selradex.psi.GoIncDecStatement;
import com.intellij.codeInsight.controlflow.ControlFlowBuilder;

import org.jetbrains.annotations.NotNull;

/**
 * Instruction node for an increment or decrement statement.
 */
public class GoIncDecStatementInstruction extends GoPsiInstruction<GoIncDecStatement> {

  public GoIncDecStatementInstruction(@NotNull ControlFlowBuilder builder, @NotNull GoIncDecStatement element) {
    super(builder, element);
  }
}
