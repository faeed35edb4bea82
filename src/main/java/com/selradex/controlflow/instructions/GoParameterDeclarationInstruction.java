package com.selradex.controlflow.instructions;

import com.selradex.psi.GoParameterDeclaration;
import com.intellij.codeInsight.controlflow.ControlFlowBuilder;

import org.jetbrains.annotations.NotNull;

/**
 * Instruction node for a parameter declaration, where the parameters get their values.
 */
public class GoParameterDeclarationInstruction extends GoPsiInstruction<GoParameterDeclaration> {

  public GoParameterDeclarationInstruction(@NotNull ControlFlowBuilder builder, @NotNull GoParameterDeclaration element) {
    super(builder, element);
  }
}
