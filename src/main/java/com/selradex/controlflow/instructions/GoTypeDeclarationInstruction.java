/*
 * Control-flow instruction that carries a GoTypeDeclaration element and is built through the
 * GoPsiInstruction constructor with its ControlFlowBuilder; it adds no fields or behaviour of its
 * own.
 */
package com.selradex.controlflow.instructions;

import com.selradex.psi.GoTypeDeclaration;
import com.intellij.codeInsight.controlflow.ControlFlowBuilder;

import org.jetbrains.annotations.NotNull;

public class GoTypeDeclarationInstruction extends GoPsiInstruction<GoTypeDeclaration> {
  public GoTypeDeclarationInstruction(@NotNull ControlFlowBuilder builder, @NotNull GoTypeDeclaration element) {
    super(builder, element);
  }
}
