/*
 * Control-flow instruction that carries a GoVarDeclaration element, built through the
 * GoPsiInstruction constructor; it adds no state or behaviour of its own.
 */
package com.selradex.controlflow.instructions;

import com.selradex.psi.GoVarDeclaration;
import com.intellij.codeInsight.controlflow.ControlFlowBuilder;

import org.jetbrains.annotations.NotNull;

public class GoVarDeclarationInstruction extends GoPsiInstruction<GoVarDeclaration> {
  public GoVarDeclarationInstruction(@NotNull ControlFlowBuilder builder, @NotNull GoVarDeclaration element) {
    super(builder, element);
  }
}
