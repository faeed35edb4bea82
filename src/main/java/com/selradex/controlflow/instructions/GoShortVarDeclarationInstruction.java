package com.selradex.controlflow.instructions;

import com.selradex.psi.GoShortVarDeclaration;
import com.intellij.codeInsight.controlflow.ControlFlowBuilder;

import org.jetbrains.annotations.NotNull;

/**
 * Instruction node for a short variable declaration, where its variables are introduced.
 */
public class GoShortVarDeclarationInstruction extends GoPsiInstruction<GoShortVarDeclaration> {

  public GoShortVarDeclarationInstruction(@NotNull ControlFlowBuilder builder, @NotNull GoShortVarDeclaration element) {
    super(builder, element);
  }
}
