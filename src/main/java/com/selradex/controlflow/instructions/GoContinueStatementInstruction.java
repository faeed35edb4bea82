/*
 * Control flow instruction for one Go continue statement; it only passes the builder and statement
 * to its generic superclass.
 */
package com.selradex.controlflow.instructions;

import com.selradex.psi.GoContinueStatement;
import com.intellij.codeInsight.controlflow.ControlFlowBuilder;

import org.jetbrains.annotations.NotNull;

public class GoContinueStatementInstruction extends GoPsiInstruction<GoContinueStatement> {

  public GoContinueStatementInstruction(@NotNull ControlFlowBuilder builder, @NotNull GoContinueStatement element) {
    super(builder, element);
  }
}
