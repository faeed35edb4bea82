/*
 * Control flow instruction for one Go defer statement, with no state beyond what its generic
 * superclass holds.
 */
package com.selradex.controlflow.instructions;

import com.selradex.psi.GoDeferStatement;
import com.intellij.codeInsight.controlflow.ControlFlowBuilder;

import org.jetbrains.annotations.NotNull;

public class GoDeferStatementInstruction extends GoPsiInstruction<GoDeferStatement> {

  public GoDeferStatementInstruction(@NotNull ControlFlowBuilder builder, @NotNull GoDeferStatement element) {
    super(builder, element);
  }
}
