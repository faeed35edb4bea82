/*
 * A control flow node standing for one go statement, keeping it as its typed element through
 * GoPsiInstruction and adding no behaviour of its own.
 */
package com.selradex.controlflow.instructions;

import com.selradex.psi.GoGoStatement;
import com.intellij.codeInsight.controlflow.ControlFlowBuilder;

import org.jetbrains.annotations.NotNull;

/**
 * Instruction node for a go statement.
 */
public class GoGoStatementInstruction extends GoPsiInstruction<GoGoStatement> {

  public GoGoStatementInstruction(@NotNull ControlFlowBuilder builder, @NotNull GoGoStatement element) {
    super(builder, element);
  }
}
