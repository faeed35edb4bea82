/*
 * Control flow instruction for one Go break statement, with no state beyond what its generic
 * superclass holds.
 */
package com.selradex.controlflow.instructions;

import com.selradex.psi.GoBreakStatement;
import com.intellij.codeInsight.controlflow.ControlFlowBuilder;

import org.jetbrains.annotations.NotNull;

public class GoBreakStatementInstruction extends GoPsiInstruction<GoBreakStatement> {

  public GoBreakStatementInstruction(@NotNull ControlFlowBuilder builder, @NotNull GoBreakStatement element) {
    super(builder, element);
  }
}
