/*
 * Control flow instruction for one Go assignment statement; it adds no state and passes the
 * builder and statement to its generic superclass.
 */
package com.selradex.controlflow.instructions;

import com.selradex.psi.GoAssignmentStatement;
import com.intellij.codeInsight.controlflow.ControlFlowBuilder;

import org.jetbrains.annotations.NotNull;

public class GoAssignmentStatementInstruction extends GoPsiInstruction<GoAssignmentStatement> {

  public GoAssignmentStatementInstruction(@NotNull ControlFlowBuilder builder, @NotNull GoAssignmentStatement element) {
    super(builder, element);
  }
}
